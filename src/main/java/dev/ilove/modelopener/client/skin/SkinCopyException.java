/*
 * Checked exception carrying a SkinCopyErrorCode beside its message; SkinCopyService turns the
 * message into a result's errorMessage, and code() lets callers branch on the kind of failure.
 */
package dev.ilove.modelopener.client.skin;

public final class SkinCopyException extends Exception {
    private final SkinCopyErrorCode code;

    public SkinCopyException(SkinCopyErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public SkinCopyException(SkinCopyErrorCode code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public SkinCopyErrorCode code() {
        return code;
    }
}
