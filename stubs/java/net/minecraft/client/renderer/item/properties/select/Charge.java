// Stand-in for Minecraft's Charge: what the crossbow is loaded with: none, arrow or rocket.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.ChargedProjectiles;

public record Charge() implements SelectItemModelProperty<String> {
    @Override
    public String get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        ChargedProjectiles charged = stack.get(DataComponents.CHARGED_PROJECTILES);
        if (charged == null || charged.isEmpty()) {
            return "none";
        }
        boolean rocket = charged.getItems().stream()
                .anyMatch(item -> BuiltInRegistries.ITEM.getKey(item.getItem()).getPath().equals("firework_rocket"));
        // Values are plain strings here; Minecraft's Charge yields its crossbow charge type enum,
        // written as none, arrow or rocket.
        return rocket ? "rocket" : "arrow";
    }

    @Override
    public Codec<String> valueCodec() {
        return SelectItemModelProperty.named(new String[] {"none", "arrow", "rocket"}, name -> name);
    }
}
