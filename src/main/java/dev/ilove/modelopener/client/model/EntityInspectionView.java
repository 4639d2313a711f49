/*
 * Record holding an entity with its display name, type id and list of equipment entries.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public record EntityInspectionView(
        Entity entity,
        Component entityName,
        String entityTypeId,
        List<EntityEquipmentEntry> entries
) {
}
