// Stand-in for Minecraft's Time: the level's time of day, moon phase or a random value, 0 to 1.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import java.util.Random;

public record Time(boolean wobble, String source) implements RangeSelectItemModelProperty {
    static String source(String source) {
        if (!java.util.List.of("daytime", "moon_phase", "random").contains(source)) {
            throw new IllegalArgumentException("Unknown time source: " + source);
        }
        return source;
    }

    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        if (level == null) {
            return Float.NaN;
        }
        long day = level.getDayTime();
        // The wobble flag is ignored here; in Minecraft it smooths how the value follows the time.
        return switch (source) {
            case "daytime" -> Math.floorMod(day, 24000L) / 24000.0F;
            case "moon_phase" -> Math.floorMod(day / 24000L, 8L) / 8.0F;
            default -> new Random(level.getGameTime() + seed).nextFloat();
        };
    }
}
