/*
 * Record pairing one equipment slot's id and label with its stack, display context and inspection
 * subject.
 */
package dev.ilove.modelopener.client.model;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record EntityEquipmentEntry(
        String slotId,
        Component slotLabel,
        ItemStack stack,
        Object displayContext,
        InspectionSubject subject
) {
}
