// Stand-in for Minecraft's RangeSelectItemModelProperty: a numeric property of a `range_dispatch` node, chosen by its id.
package net.minecraft.client.renderer.item.properties.numeric;

import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public interface RangeSelectItemModelProperty {
    float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);

    static RangeSelectItemModelProperty read(JsonObject json) {
        return switch (JsonOps.typeId(json, "property")) {
            case "bundle/fullness" -> new BundleFullness();
            case "compass" -> new CompassAngle(JsonOps.bool(json, "wobble", true), CompassAngle.target(JsonOps.string(json, "target")));
            case "cooldown" -> new Cooldown();
            case "count" -> new Count(JsonOps.bool(json, "normalize", true));
            case "crossbow/pull" -> new CrossbowPull();
            case "custom_model_data" -> new CustomModelDataProperty(JsonOps.integer(json, "index", 0));
            case "damage" -> new Damage(JsonOps.bool(json, "normalize", true));
            case "time" -> new Time(JsonOps.bool(json, "wobble", true), Time.source(JsonOps.string(json, "source")));
            case "use_cycle" -> new UseCycle(JsonOps.number(json, "period", 1.0F));
            case "use_duration" -> new UseDuration(JsonOps.bool(json, "remaining", false));
            default -> throw new IllegalArgumentException("Unknown range_dispatch property: " + JsonOps.string(json, "property"));
        };
    }

    // Ticks the entity has been using this very stack, or -1 when it is not using it.
    static int ticksUsing(LivingEntity entity, ItemStack stack) {
        // Stacks are compared by content with ItemStack.matches, so an equal copy also counts;
        // Minecraft's use properties check that the used stack is this very instance.
        return entity != null && entity.isUsingItem() && ItemStack.matches(entity.getUseItem(), stack) ? entity.getTicksUsingItem() : -1;
    }
}
