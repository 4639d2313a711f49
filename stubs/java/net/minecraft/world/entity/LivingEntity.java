// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public static final int USE_DURATION = 72000;

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    private InteractionHand useHand;
    private int useTicks;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.EMPTY : stack);
    }

    @Override
    public boolean equip(String slot, ItemStack stack) {
        EquipmentSlot equipmentSlot;
        try {
            equipmentSlot = EquipmentSlot.byName(slot);
        } catch (IllegalArgumentException e) {
            return false;
        }
        setItemSlot(equipmentSlot, stack);
        return true;
    }

    private static EquipmentSlot slotFor(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(slotFor(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(slotFor(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void startUsingItem(InteractionHand hand) {
        if (!getItemInHand(hand).isEmpty()) {
            useHand = hand;
            useTicks = 0;
        }
    }

    public void stopUsingItem() {
        useHand = null;
        useTicks = 0;
    }

    public boolean isUsingItem() {
        return useHand != null;
    }

    public InteractionHand getUsedItemHand() {
        return useHand == null ? InteractionHand.MAIN_HAND : useHand;
    }

    public ItemStack getUseItem() {
        return useHand == null ? ItemStack.EMPTY : getItemInHand(useHand);
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useTicks : 0;
    }

    // Stand-in: every use lasts at most USE_DURATION ticks.
    public int getUseItemRemainingTicks() {
        return isUsingItem() ? Math.max(0, USE_DURATION - useTicks) : 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (useHand != null) {
            if (getItemInHand(useHand).isEmpty()) {
                stopUsingItem();
            } else {
                useTicks++;
            }
        }
    }
}
