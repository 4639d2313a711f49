// Stand-in for Minecraft's TrimMaterialProperty: the id of the armor trim's material on the stack.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.equipment.trim.ArmorTrim;

public record TrimMaterialProperty() implements SelectItemModelProperty<Identifier> {
    @Override
    public Identifier get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        ArmorTrim trim = stack.get(DataComponents.TRIM);
        // Gives a plain id here; Minecraft's property gives the trim material's resource key.
        return trim == null ? null : trim.material();
    }

    @Override
    public Codec<Identifier> valueCodec() {
        return ID;
    }
}
