/*
 * Hands out item display contexts typed as Object. It picks first- or third-person hand contexts
 * from the player's main arm and whether the main hand holds the item, and converts contexts to
 * ordinals and names.
 */
package dev.ilove.modelopener.client.util;

import java.util.Locale;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;

public final class DisplayContextCompat {
	private DisplayContextCompat() {
	}

	public static Object gui() {
		return ItemDisplayContext.GUI;
	}

	public static Object fixed() {
		return ItemDisplayContext.FIXED;
	}

	public static Object ground() {
		return ItemDisplayContext.GROUND;
	}

	public static Object head() {
		return ItemDisplayContext.HEAD;
	}

	/**
	 * Gives the right-hand context when the main hand is on the right arm or the off hand is on
	 * the left arm. A left-handed player's main hand therefore gets the left context.
	 */
	public static Object firstPerson(HumanoidArm arm, boolean mainHand) {
		return (mainHand && arm == HumanoidArm.RIGHT) || (!mainHand && arm == HumanoidArm.LEFT)
			? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
			: ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
	}

	public static Object thirdPerson(HumanoidArm arm, boolean mainHand) {
		return (mainHand && arm == HumanoidArm.RIGHT) || (!mainHand && arm == HumanoidArm.LEFT)
			? ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
			: ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
	}

	/**
	 * Non-enum values, including null, give 0, the same ordinal as an enum's first constant.
	 */
	public static int ordinal(Object value) {
		return value instanceof Enum<?> enumValue ? enumValue.ordinal() : 0;
	}

	public static String asString(Object value) {
		if (value == null) {
			return "<none>";
		}
		if (value instanceof ItemDisplayContext displayContext) {
			return displayContext.getSerializedName();
		}
		return value.toString().toLowerCase(Locale.ROOT);
	}
}
