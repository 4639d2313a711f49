// Stand-in for Minecraft's CustomModelDataProperty: the float at an index of the stack's custom_model_data.
package net.minecraft.client.renderer.item.properties.numeric;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.CustomModelData;

public record CustomModelDataProperty(int index) implements RangeSelectItemModelProperty {
    @Override
    public float get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
        CustomModelData data = stack.get(DataComponents.CUSTOM_MODEL_DATA);
        Float value = data == null ? null : data.getFloat(index);
        return value == null ? 0.0F : value;
    }
}
