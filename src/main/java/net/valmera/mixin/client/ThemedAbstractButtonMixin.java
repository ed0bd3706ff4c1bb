/*
 * Restyles AbstractButton on any screen whose class name starts with net.valmera. The onClick hook
 * chooses a confirm, back or plain click sound from the label. The renderWidget hook replaces the
 * vanilla drawing with RpgGuiTheme's soft inset and the label, and plays a hover sound on entry. A
 * static weak set shared by all buttons remembers which buttons are currently hovered.
 */
package net.valmera.mixin.client;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import net.valmera.client.ui.RpgGuiTheme;
import net.valmera.client.ui.UiSoundHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractButton.class)
public abstract class ThemedAbstractButtonMixin {
    /**
     * Tracks the buttons that are currently hovered; because the keys are weak, widgets that are
     * no longer referenced leave the set without cleanup code.
     */
    private static final Set<AbstractWidget> HOVERED_WIDGETS = Collections.newSetFromMap(new WeakHashMap<AbstractWidget, Boolean>());

    @Shadow
    public abstract void renderString(GuiGraphics graphics, Font font, int color);

    @Inject(method = "onClick", at = @At("HEAD"))
    private void themod$playClickSound(double mouseX, double mouseY, CallbackInfo ci) {
        Screen screen = Minecraft.getInstance().screen;
        if (!isThemodScreen(screen)) {
            return;
        }

        AbstractWidget widget = (AbstractWidget)(Object)this;
        // The sound depends on lowercased substrings of the displayed label, with Locale.ROOT so
        // that the user's locale does not change the result.
        String label = widget.getMessage().getString().toLowerCase(Locale.ROOT);
        // This branch wins over the back list, so a label that matches both lists plays the
        // confirm sound.
        if (label.contains("confirm") || label.contains("salvar") || label.contains("selecionar")
                || label.contains("concluir") || label.contains("gerar")) {
            UiSoundHelper.playConfirm();
            return;
        }

        if (label.contains("voltar") || label.contains("cancelar") || label.contains("fechar")) {
            UiSoundHelper.playBack();
            return;
        }

        UiSoundHelper.playClick();
    }

    @Inject(method = "renderWidget", at = @At("HEAD"), cancellable = true)
    private void themod$renderRpgButton(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        Screen screen = Minecraft.getInstance().screen;
        if (!isThemodScreen(screen)) {
            return;
        }

        AbstractWidget widget = (AbstractWidget)(Object)this;
        int x = widget.getX();
        int y = widget.getY();
        int width = widget.getWidth();
        int height = widget.getHeight();
        boolean hovered = widget.isHovered();
        boolean active = widget.active;

        // The set's add fails for a widget that is already hovered, so the sound fires only on the
        // frame the pointer enters.
        if (active && hovered && HOVERED_WIDGETS.add(widget)) {
            UiSoundHelper.playHover();
        } else if (!hovered) {
            HOVERED_WIDGETS.remove(widget);
        }

        // Only the text colour depends on active; the inset background looks the same either way.
        int text = active ? 0xFFF3F0E7 : 0xFFB8A06A;
        RpgGuiTheme.drawSoftInset(graphics, x, y, width, height);
        this.renderString(graphics, Minecraft.getInstance().font, text);
        // Cancelling skips the vanilla button rendering entirely, so the inset and the label drawn
        // above are all that appears.
        ci.cancel();
    }

    private static boolean isThemodScreen(Screen screen) {
        return screen != null && screen.getClass().getName().startsWith("net.valmera.");
    }
}
