/*
 * Shows a full-screen portal image for a short stretch of game time and plays one sound while
 * muting the other listed sound categories. play starts or restarts a 60-tick window and saves and
 * zeroes each listed category's volume. It plays the sound only when audio was not already
 * suppressed, so repeated calls inside the window extend it without stacking sounds. isActive
 * reports whether the window is open and renderOverlay draws the image. tick must be called
 * regularly to put the saved volumes back once the window ends or the level is gone; all state is
 * static and shared.
 */
package net.valmera.Client;

import java.util.EnumMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class ClientPortalEffects {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/rp/portal_block.png");
    private static final ResourceLocation SOUND = ResourceLocation.fromNamespaceAndPath("valmera", "portal_block");
    private static final int PORTAL_OVERLAY_TEXTURE_SIZE = 1024;
    /**
     * Categories zeroed during the effect; VOICE is not listed, and it is the category the portal
     * sound plays on, so that sound stays audible.
     */
    private static final SoundSource[] MUTED_SOURCES = {
            SoundSource.MUSIC,
            SoundSource.RECORDS,
            SoundSource.WEATHER,
            SoundSource.BLOCKS,
            SoundSource.HOSTILE,
            SoundSource.NEUTRAL,
            SoundSource.PLAYERS,
            SoundSource.AMBIENT
    };
    /**
     * Volumes read from the options before muting, keyed by category; suppressOtherAudio fills it
     * and restoreAudio empties it.
     */
    private static final EnumMap<SoundSource, Float> ORIGINAL_VOLUMES = new EnumMap<>(SoundSource.class);
    /**
     * Game time at which the effect ends; isActive and tick compare the level's current game time
     * against it.
     */
    private static long untilTick;
    private static boolean audioSuppressed;

    private ClientPortalEffects() {
    }

    public static void play() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            return;
        }

        // Read before suppressOtherAudio sets the flag, so the sound plays only on the first call
        // of a window.
        boolean wasSuppressed = audioSuppressed;
        // Each call restarts the window from now; e.g. at game time 1000 it ends at 1060.
        untilTick = minecraft.level.getGameTime() + 60L;
        suppressOtherAudio(minecraft.getSoundManager(), minecraft.options);

        if (!wasSuppressed) {
            minecraft.getSoundManager().play(new SimpleSoundInstance(
                    SoundEvent.createVariableRangeEvent(SOUND),
                    SoundSource.VOICE,
                    1.0F,
                    1.0F,
                    SoundInstance.createUnseededRandom(),
                    BlockPos.containing(minecraft.player.position())
            ));
        }
    }

    public static boolean isActive() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level != null && minecraft.level.getGameTime() < untilTick;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // Also restores when the level is unloaded, so volumes are not left at zero after leaving
        // a world; restoreAudio returns at once if nothing is muted.
        if (minecraft.level == null || minecraft.level.getGameTime() >= untilTick) {
            restoreAudio(minecraft.getSoundManager());
        }
    }

    public static void renderOverlay(GuiGraphics graphics) {
        int guiWidth = graphics.guiWidth();
        int guiHeight = graphics.guiHeight();
        // Fits the square texture inside the GUI by the smaller side; e.g. a 480x270 GUI gives
        // scale 270/1024 ≈ 0.264, a 270x270 draw area and a top-left corner at x 105, y 0.
        float scale = Math.min(guiWidth / (float) PORTAL_OVERLAY_TEXTURE_SIZE, guiHeight / (float) PORTAL_OVERLAY_TEXTURE_SIZE);
        int drawWidth = Math.round(PORTAL_OVERLAY_TEXTURE_SIZE * scale);
        int drawHeight = Math.round(PORTAL_OVERLAY_TEXTURE_SIZE * scale);
        int drawX = (guiWidth - drawWidth) / 2;
        int drawY = (guiHeight - drawHeight) / 2;

        // Opaque black backdrop covers the margins left around the centred square.
        graphics.fill(0, 0, guiWidth, guiHeight, 0xFF000000);
        graphics.pose().pushPose();
        // Because the pose is scaled, the blit position is divided by scale to get back into
        // unscaled units, and the full 1024x1024 blit shrinks to drawWidth by drawHeight on
        // screen.
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.blit(
                TEXTURE,
                Math.round(drawX / scale),
                Math.round(drawY / scale),
                0.0F,
                0.0F,
                PORTAL_OVERLAY_TEXTURE_SIZE,
                PORTAL_OVERLAY_TEXTURE_SIZE,
                PORTAL_OVERLAY_TEXTURE_SIZE,
                PORTAL_OVERLAY_TEXTURE_SIZE
        );
        graphics.pose().popPose();
    }

    public static ResourceLocation texture() {
        return TEXTURE;
    }

    private static void suppressOtherAudio(SoundManager soundManager, Options options) {
        if (audioSuppressed) {
            return;
        }

        // Clearing first drops any stale entries before the current option volumes are recorded.
        ORIGINAL_VOLUMES.clear();
        for (SoundSource source : MUTED_SOURCES) {
            ORIGINAL_VOLUMES.put(source, options.getSoundSourceVolume(source));
            soundManager.updateSourceVolume(source, 0.0F);
        }
        audioSuppressed = true;
    }

    private static void restoreAudio(SoundManager soundManager) {
        if (!audioSuppressed) {
            return;
        }

        for (SoundSource source : MUTED_SOURCES) {
            Float originalVolume = ORIGINAL_VOLUMES.get(source);
            // Only recorded categories are restored; a category with no entry keeps its current
            // volume.
            if (originalVolume != null) {
                soundManager.updateSourceVolume(source, originalVolume);
            }
        }
        ORIGINAL_VOLUMES.clear();
        audioSuppressed = false;
    }
}
