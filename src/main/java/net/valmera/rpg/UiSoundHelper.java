/*
 * Plays client-side interface sounds for menu actions at fixed volumes and pitches, mostly from
 * the mod's own sound registry. Hover sounds are throttled by one static timestamp shared by all
 * callers, so rapid pointer movement over many widgets plays at most one sound every 140 ms.
 */
package net.valmera.rpg;

import net.valmera.registry.ModSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class UiSoundHelper {
	private static final long HOVER_COOLDOWN_NANOS = 140_000_000L;
	private static long lastHoverSoundNanos = 0L;

	private UiSoundHelper() {
	}

	public static void playOpen() {
		play(ModSounds.OPEN_PANEL.get(), 0.34F, 1.0F);
	}

	public static void playClose() {
		play(ModSounds.CLOSE_PANEL.get(), 0.28F, 1.0F);
	}

	public static void playClick() {
		play(ModSounds.CLICK.get(), 0.28F, 1.0F);
	}

	public static void playHover() {
		long now = System.nanoTime();
		// 140,000,000 ns is 0.14 s, and any hover within that window of the last played one is
		// dropped.
		if (now - lastHoverSoundNanos < HOVER_COOLDOWN_NANOS) {
			return;
		}
		lastHoverSoundNanos = now;
		play(ModSounds.HOVER.get(), 0.07F, 1.35F);
	}

	public static void playConfirm() {
		play(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.38F, 1.15F);
	}

	public static void playBack() {
		play(ModSounds.CLOSE_PANEL.get(), 0.24F, 1.0F);
	}

	public static void playError() {
		play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.32F, 0.65F);
	}

	private static void play(SoundEvent sound, float volume, float pitch) {
		Minecraft minecraft = Minecraft.getInstance();
		// A missing sound manager or a zero volume plays nothing.
		if (minecraft.getSoundManager() == null || volume <= 0.0F) {
			return;
		}
		// forUI takes pitch before volume, the reverse of this method's parameters.
		minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
	}
}
