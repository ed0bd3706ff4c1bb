/*
 * Adds open and close sounds to screens whose class name starts with net.valmera. The open sound
 * plays at the end of init and the close sound at the start of onClose. A static weak set of
 * screens that have already played their open sound stops a repeated init on the same instance
 * from sounding twice.
 */
package net.valmera.mixin.client;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.valmera.client.ui.UiSoundHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Screen.class)
public abstract class ThemedScreenSoundMixin {
    /**
     * Weak keys let screens that are discarded without onClose leave the set on their own.
     */
    private static final Set<Screen> OPENED_SCREENS = Collections.newSetFromMap(new WeakHashMap<Screen, Boolean>());

    @Inject(method = "init(Lnet/minecraft/client/Minecraft;II)V", at = @At("TAIL"))
    private void themod$playOpenSound(Minecraft minecraft, int width, int height, CallbackInfo ci) {
        Screen screen = (Screen)(Object)this;
        if (!isThemodScreen(screen)) {
            return;
        }

        // A second init on a screen that is already in the set makes add return false, so the open
        // sound is skipped.
        if (OPENED_SCREENS.add(screen)) {
            UiSoundHelper.playOpen();
        }
    }

    @Inject(method = "onClose", at = @At("HEAD"))
    private void themod$playCloseSound(CallbackInfo ci) {
        Screen screen = (Screen)(Object)this;
        if (!isThemodScreen(screen)) {
            return;
        }

        UiSoundHelper.playClose();
        // Clearing the entry lets this instance play the open sound again the next time it is
        // initialised.
        OPENED_SCREENS.remove(screen);
    }

    private static boolean isThemodScreen(Screen screen) {
        // Both hooks pass the screen instance itself, so no null check is made.
        return screen.getClass().getName().startsWith("net.valmera.");
    }
}
