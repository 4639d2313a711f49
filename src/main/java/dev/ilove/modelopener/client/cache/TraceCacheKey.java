/*
 * Cache key for a resolved trace. Record equality covers every component, so a change in reload
 * epoch, hand, item state or display context misses the cache.
 */
package dev.ilove.modelopener.client.cache;

import dev.ilove.modelopener.client.model.InspectionTarget;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

public record TraceCacheKey(long reloadEpoch, InspectionTarget target, Identifier itemId, int count, int componentsHash, int damage, Object displayContext, HumanoidArm mainArm, boolean usingItem) {
}
