// Stand-in for Minecraft's ItemEnchantments (enchantment id -> level).
package net.minecraft.world.item.component;

import java.util.Map;

import net.minecraft.resources.Identifier;

public record ItemEnchantments(Map<Identifier, Integer> levels) {
}
