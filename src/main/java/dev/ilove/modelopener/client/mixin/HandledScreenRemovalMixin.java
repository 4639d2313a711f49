/*
 * Lets the screen controller veto a container screen's removed() callback, so that callback's body
 * is skipped whenever the controller asks for it.
 */
package dev.ilove.modelopener.client.mixin;

import dev.ilove.modelopener.client.ui.ModScreenController;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractContainerScreen.class)
abstract class HandledScreenRemovalMixin {
    @Inject(method = "removed", at = @At("HEAD"), cancellable = true)
    private void modelopener$preserveHandledScreen(CallbackInfo ci) {
        // The double cast is needed because the mixin class is not a Screen at compile time.
        if (ModScreenController.shouldSuppressHandledScreenRemoval((Screen) (Object) this)) {
            ci.cancel();
        }
    }
}
