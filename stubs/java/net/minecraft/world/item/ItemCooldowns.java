// Stand-in for Minecraft's ItemCooldowns (keyed by item).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] cooldown = cooldowns.get(stack.getItem());
        if (cooldown == null) {
            return 0.0F;
        }
        float left = cooldown[1] - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / (cooldown[1] - cooldown[0])));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown[1] <= tickCount);
    }
}
