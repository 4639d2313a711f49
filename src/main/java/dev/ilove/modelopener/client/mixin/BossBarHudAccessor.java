/*
 * Exposes the boss health overlay's private map of active boss bars, keyed by UUID, through a
 * Mixin-generated accessor method.
 */
package dev.ilove.modelopener.client.mixin;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(BossHealthOverlay.class)
public interface BossBarHudAccessor {
    @Accessor("events")
    Map<UUID, LerpingBossEvent> modelopener$getBossBars();
}
