/*
 * Client game-bus listeners that drive the portal effect. Each client tick advances
 * ClientPortalEffects. The HUD and screen render passes draw its overlay only while it is active.
 * While it is active, a death screen about to open is cancelled. The level-stage render hook does
 * nothing.
 */
package net.valmera.Client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.DeathScreen;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public final class ClientForgeEvents {
    private ClientForgeEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        ClientPortalEffects.tick();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
    }

    @SubscribeEvent
    public static void renderGuiOverlay(RenderGuiEvent.Post event) {
        renderPortalOverlay(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void renderScreenOverlay(ScreenEvent.Render.Post event) {
        // Drawing here as well as after the HUD pass puts the overlay over any open screen, since
        // screens render after the HUD.
        renderPortalOverlay(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (!ClientPortalEffects.isActive()) {
            return;
        }
        // Suppress the death screen while the portal effect is playing
        if (event.getNewScreen() instanceof DeathScreen) {
            // Cancelling keeps whatever screen was already shown, and any screen other than a
            // death screen opens normally.
            event.setCanceled(true);
        }
    }

    private static void renderPortalOverlay(GuiGraphics graphics) {
        if (!ClientPortalEffects.isActive()) {
            return;
        }
        ClientPortalEffects.renderOverlay(graphics);
    }
}
