/*
 * Flat, display-ready capture of an item stack at inspection time: id, name, count and damage,
 * item model id, component summaries as strings, enchantments and a components hash. It also holds
 * the target, main arm, display context and use-state flags that resolution and reports read.
 */
package dev.ilove.modelopener.client.model;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

public record StackDebugSnapshot(
        Identifier itemId,
        String displayName,
        int count,
        int damage,
        int maxDamage,
        Identifier itemModelId,
        String customModelDataSummary,
        String customNameSummary,
        String itemNameSummary,
        String dyedColorSummary,
        String trimSummary,
        String bundleSummary,
        String chargedProjectilesSummary,
        String mapIdSummary,
        List<String> enchantments,
        String componentsHash,
        InspectionTarget target,
        HumanoidArm mainArm,
        Object displayContext,
        boolean selected,
        boolean usingItem,
        boolean damaged,
        boolean broken
) {
}
