/*
 * Mixin-generated accessor that hands outside code the private list of renderables a screen draws.
 */
package dev.ilove.modelopener.client.mixin;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Screen.class)
public interface ScreenDrawablesAccessor {
    @Accessor("renderables")
    List<Renderable> modelopener$getDrawables();
}
