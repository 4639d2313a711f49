// Stand-in for Minecraft's Options: the settings the mod reads.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_E,
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("minecraft", "inventory")));
}
