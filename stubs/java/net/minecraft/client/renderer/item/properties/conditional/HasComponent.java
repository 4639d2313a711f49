// Stand-in for Minecraft's HasComponent: true when the stack has a component (optionally not counting the item's default).
package net.minecraft.client.renderer.item.properties.conditional;

import java.util.Objects;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public record HasComponent(DataComponentType<?> componentType, boolean ignoreDefault) implements ConditionalItemModelProperty {
    @Override
    public boolean get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        Object value = stack.get(componentType);
        return value != null && !(ignoreDefault && Objects.equals(value, stack.getItem().getDefaultInstance().get(componentType)));
    }
}
