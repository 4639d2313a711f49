// Stand-in for Minecraft's ArmorTrim (material and pattern by id).
package net.minecraft.world.item.equipment.trim;

import net.minecraft.resources.Identifier;

public record ArmorTrim(Identifier material, Identifier pattern) {
}
