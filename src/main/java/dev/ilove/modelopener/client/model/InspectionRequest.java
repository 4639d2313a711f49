/*
 * Immutable bundle of what one model resolution needs for a stack: target, client world and
 * player, held-item context, display context, main arm and an integer seed.
 */
package dev.ilove.modelopener.client.model;

import dev.ilove.modelopener.client.runtime.PlayerHeldItemContext;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public record InspectionRequest(
        ItemStack stack,
        InspectionTarget target,
        ClientLevel world,
        LocalPlayer player,
        PlayerHeldItemContext heldItemContext,
        Object displayContext,
        HumanoidArm mainArm,
        int seed
) {
}
