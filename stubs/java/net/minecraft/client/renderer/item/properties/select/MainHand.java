// Stand-in for Minecraft's MainHand: the holder's main arm, left or right.
package net.minecraft.client.renderer.item.properties.select;

import com.mojang.serialization.Codec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.HumanoidArm;

public record MainHand() implements SelectItemModelProperty<HumanoidArm> {
    @Override
    public HumanoidArm get(ItemStack stack, ClientLevel level, LivingEntity entity, int seed, ItemDisplayContext displayContext) {
        return entity == null ? null : entity.getMainArm();
    }

    @Override
    public Codec<HumanoidArm> valueCodec() {
        return SelectItemModelProperty.named(HumanoidArm.values(), HumanoidArm::getSerializedName);
    }
}
