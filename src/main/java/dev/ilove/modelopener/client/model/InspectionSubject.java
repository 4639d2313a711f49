/*
 * Record describing one inspectable stack with its target, display context, and title and subtitle
 * text.
 */
package dev.ilove.modelopener.client.model;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record InspectionSubject(
        ItemStack stack,
        InspectionTarget target,
        Object displayContext,
        Component title,
        Component subtitle
) {
}
