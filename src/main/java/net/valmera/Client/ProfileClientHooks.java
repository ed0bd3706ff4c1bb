/*
 * Registers three client key bindings and turns their presses into network requests on each client
 * tick. registerKeys must be hooked to the key-mapping registration event, and the tick handler
 * skips everything while no player or level exists. The profile key requests the profile from the
 * server when no screen is open and closes the screen when a PlayerProfileScreen is showing. The
 * two ability keys send slots 1 and 2, but only while no screen is open.
 */
package net.valmera.Client;

import com.mojang.blaze3d.platform.InputConstants;

import net.valmera.Client.screen.PlayerProfileScreen;
import net.valmera.network.ModNetwork;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

import org.lwjgl.glfw.GLFW;

public final class ProfileClientHooks {
    private static final String CATEGORY = "key.categories.valmera";
    private static final KeyMapping OPEN_PROFILE = new KeyMapping(
            "key.valmera.open_profile",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            CATEGORY
    );
    private static final KeyMapping RACE_ABILITY_ONE = new KeyMapping(
            "key.valmera.race_ability_one",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            CATEGORY
    );
    private static final KeyMapping RACE_ABILITY_TWO = new KeyMapping(
            "key.valmera.race_ability_two",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            CATEGORY
    );

    private ProfileClientHooks() {
    }

    public static void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PROFILE);
        event.register(RACE_ABILITY_ONE);
        event.register(RACE_ABILITY_TWO);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        // consumeClick is drained in a loop so several presses queued within one tick each take
        // effect; a profile key press while some other screen is open does nothing.
        while (OPEN_PROFILE.consumeClick()) {
            if (minecraft.screen == null) {
                ModNetwork.sendRequestPlayerProfile();
            } else if (minecraft.screen instanceof PlayerProfileScreen) {
                minecraft.setScreen(null);
            }
        }

        // Clicks made while a screen is open are still consumed, so they are discarded rather than
        // firing after the screen closes.
        while (RACE_ABILITY_ONE.consumeClick()) {
            if (minecraft.screen == null) {
                ModNetwork.sendUseRaceAbility(1);
            }
        }
        while (RACE_ABILITY_TWO.consumeClick()) {
            if (minecraft.screen == null) {
                ModNetwork.sendUseRaceAbility(2);
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

    }
}
