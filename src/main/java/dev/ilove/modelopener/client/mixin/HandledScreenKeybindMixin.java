/*
 * Hooks key presses on container screens before vanilla handling, so the inspector key can open
 * the inspector for whatever the current context offers.
 */
package dev.ilove.modelopener.client.mixin;

import dev.ilove.modelopener.client.ModelInspectorClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
abstract class HandledScreenKeybindMixin {
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void modelopener$openInspectorFromHoveredSlot(KeyEvent keyInput, CallbackInfoReturnable<Boolean> cir) {
        ModelInspectorClient client = ModelInspectorClient.getInstance();
        // With no client instance yet, vanilla handling proceeds untouched.
        if (client == null) return;
        if (!client.keyBindings().matchesOpenInspector(keyInput.key(), keyInput.scancode())) return;
        // Only a successful open consumes the binding's presses and returns true, which cancels
        // the rest of vanilla keyPressed. A failed open lets the key reach vanilla handling.
        if (client.openInspectorFromCurrentContext(Minecraft.getInstance())) {
            client.keyBindings().consumeOpenInspectorPresses();
            cir.setReturnValue(true);
        }
    }
}
