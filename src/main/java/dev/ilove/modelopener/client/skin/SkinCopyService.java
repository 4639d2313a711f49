/*
 * Fetches a player's skin image, saves it under the game directory and puts the saved file on the
 * system clipboard. copySkinFileToClipboard resolves the skin URL on the calling thread, then runs
 * download, save and clipboard copy, in that order, in a CompletableFuture.supplyAsync task.
 * Failures caught as SkinCopyException come back as a SkinCopyResult rather than being thrown:
 * URL, download or save errors give a failed result, while a clipboard error still counts as
 * success with the file only saved.
 */
package dev.ilove.modelopener.client.skin;

import com.mojang.authlib.GameProfile;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

public final class SkinCopyService {
    private static final Duration TIMEOUT = Duration.ofSeconds(15);

    private SkinCopyService() {
    }

    /**
     * A null player gives a null profile, name and uuid; a resolver error returns an already
     * completed failed future, so no background task is started.
     */
    public static CompletableFuture<SkinCopyResult> copySkinFileToClipboard(AbstractClientPlayer player) {
        GameProfile profile = player == null ? null : player.getGameProfile();
        String playerName = profile == null ? null : profile.name();
        String uuid = profile == null ? null : Objects.toString(profile.id(), null);
        SkinUrlResult skin;
        try {
            skin = SkinUrlResolver.resolveSkinUrlOrThrow(profile, player == null ? null : player.getSkin());
        } catch (SkinCopyException exception) {
            return CompletableFuture.completedFuture(SkinCopyResult.failure(playerName, uuid, null, exception.getMessage()));
        }
        // Computed on the calling thread, so the background task never touches the game instance.
        Path directory = Minecraft.getInstance().gameDirectory.toPath().resolve("modelopener").resolve("skins");
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Name characters other than letters, digits, underscore and hyphen become
                // underscores, so ../../odd turns into ______odd plus the uuid and stays inside
                // the skins folder; a null name becomes player.
                Path file = save(download(skin.skinUrl()), directory, (playerName == null ? "player" : playerName).replaceAll("[^A-Za-z0-9_-]", "_") + "-" + uuid + ".png");
                try {
                    copyFileToClipboard(file);
                    return new SkinCopyResult(true, playerName, uuid, ClipboardCopyMode.FILE_COPIED, skin.skinUrl(), null, file);
                } catch (SkinCopyException exception) {
                    // A clipboard failure still counts as success: the mode says the file was only
                    // saved, and the message tells where it is.
                    return new SkinCopyResult(true, playerName, uuid, ClipboardCopyMode.FILE_SAVED_ONLY, skin.skinUrl(),
                            exception.getMessage() + " Saved to " + file, file);
                }
            } catch (SkinCopyException exception) {
                return SkinCopyResult.failure(playerName, uuid, skin.skinUrl(), exception.getMessage());
            }
        });
    }

    /**
     * Builds a new client per call with 15 s connect and request timeouts, following normal
     * redirects.
     */
    private static byte[] download(String url) throws SkinCopyException {
        try {
            HttpClient client = HttpClient.newBuilder().connectTimeout(TIMEOUT).followRedirects(HttpClient.Redirect.NORMAL).build();
            HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build(),
                    HttpResponse.BodyHandlers.ofByteArray());
            // Only status 200 is accepted; a 404, for example, becomes "Skin download failed with
            // HTTP 404.".
            if (response.statusCode() != 200) {
                throw new SkinCopyException(SkinCopyErrorCode.DOWNLOAD_FAILED, "Skin download failed with HTTP " + response.statusCode() + ".");
            }
            return response.body();
        } catch (IOException | IllegalArgumentException exception) {
            throw new SkinCopyException(SkinCopyErrorCode.DOWNLOAD_FAILED, "Skin download failed: " + exception.getMessage(), exception);
        } catch (InterruptedException exception) {
            // Restores the interrupt flag the catch cleared, so code further up the stack can
            // still see it.
            Thread.currentThread().interrupt();
            throw new SkinCopyException(SkinCopyErrorCode.DOWNLOAD_FAILED, "Skin download was interrupted.", exception);
        }
    }

    /**
     * Creates missing folders first; Files.write with default options replaces an existing file,
     * so copying the same player twice overwrites the earlier save.
     */
    private static Path save(byte[] bytes, Path directory, String fileName) throws SkinCopyException {
        try {
            Files.createDirectories(directory);
            return Files.write(directory.resolve(fileName), bytes);
        } catch (IOException exception) {
            throw new SkinCopyException(SkinCopyErrorCode.SAVE_FAILED, "Could not save the skin: " + exception.getMessage(), exception);
        }
    }

    /**
     * Catches any unchecked throwable, such as the HeadlessException a headless JVM gives, and
     * reports it as CLIPBOARD_UNAVAILABLE.
     */
    private static void copyFileToClipboard(Path file) throws SkinCopyException {
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new FileListTransferable(List.of(file.toFile())), null);
        } catch (RuntimeException | Error exception) {
            throw new SkinCopyException(SkinCopyErrorCode.CLIPBOARD_UNAVAILABLE, "The system clipboard is not available.", exception);
        }
    }

    /**
     * Offers the saved file only as a Java file list, the flavor used for pasting files; asking
     * for any other flavor throws UnsupportedFlavorException.
     */
    private record FileListTransferable(List<java.io.File> files) implements Transferable {
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[]{DataFlavor.javaFileListFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.javaFileListFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return files;
        }
    }
}
