/*
 * Suppresses the vanilla press sound of AbstractButton instances whenever the current screen's
 * class name starts with net.valmera. On those screens the button mixin's onClick hook plays its
 * own sounds instead.
 */
package net.valmera.mixin.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractWidget.class)
public abstract class ThemedAbstractWidgetSoundMixin {
    @Inject(method = "playDownSound", at = @At("HEAD"), cancellable = true)
    private void themod$replaceVanillaButtonSound(SoundManager soundManager, CallbackInfo ci) {
        Screen screen = Minecraft.getInstance().screen;
        // Widgets other than buttons leave before the screen is examined and always keep their
        // sound.
        if (!((Object)this instanceof AbstractButton)) {
            return;
        }

        // If no screen is open, the vanilla sound plays as usual.
        if (screen != null && screen.getClass().getName().startsWith("net.valmera.")) {
            ci.cancel();
        }
    }
}
