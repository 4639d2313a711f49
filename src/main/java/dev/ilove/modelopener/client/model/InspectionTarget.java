/*
 * Lists which stack an inspection applies to. Each constant carries a stable id for storage and a
 * translation key for UI text. next() cycles through targets, fromId() parses stored ids, and
 * toFirstPersonContext maps a target to a display context.
 */
package dev.ilove.modelopener.client.model;

import dev.ilove.modelopener.client.util.DisplayContextCompat;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;

public enum InspectionTarget {
    AUTO("auto", "modelopener.target.auto"),
    MAIN_HAND("main_hand", "modelopener.target.main_hand"),
    OFF_HAND("off_hand", "modelopener.target.off_hand"),
    GUI_SLOT("gui_slot", "modelopener.target.gui_slot"),
    LOOK_TARGET("look_target", "modelopener.target.look_target");

    private final String id;
    private final String translationKey;

    InspectionTarget(String id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public String id() {
        return id;
    }

    public String label() {
        return Component.translatable(translationKey).getString();
    }

    public Component labelText() {
        return Component.translatable(translationKey);
    }

    /**
     * In gameplay the cycle runs AUTO -> MAIN_HAND -> OFF_HAND -> AUTO. Outside gameplay it
     * toggles between AUTO and MAIN_HAND, and OFF_HAND returns to AUTO.
     */
    public InspectionTarget next(boolean gameplayContext) {
        // GUI_SLOT and LOOK_TARGET are never produced by cycling and always step back to AUTO.
        if (this == GUI_SLOT || this == LOOK_TARGET) {
            return AUTO;
        }
        if (!gameplayContext) {
            return this == AUTO ? MAIN_HAND : AUTO;
        }
        return switch (this) {
            case AUTO -> MAIN_HAND;
            case MAIN_HAND -> OFF_HAND;
            default -> AUTO;
        };
    }

    public Object toFirstPersonContext(HumanoidArm mainArm) {
        if (this == GUI_SLOT) {
            return DisplayContextCompat.gui();
        }
        if (this == LOOK_TARGET) {
            return DisplayContextCompat.fixed();
        }
        // AUTO and OFF_HAND both pass false here; only MAIN_HAND passes true.
        return DisplayContextCompat.firstPerson(mainArm, this == MAIN_HAND);
    }

    /**
     * Unknown or null ids fall back to AUTO.
     */
    public static InspectionTarget fromId(String id) {
        for (InspectionTarget value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        return AUTO;
    }
}
