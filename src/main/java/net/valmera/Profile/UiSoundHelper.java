package net.valmera.profile;

import net.valmera.ModSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Pequeno centralizador para os sons da GUI do Astralis RP.
 */
public final class UiSoundHelper {

    /**
     * 140 ms between hover sounds.
     */
    private static final long HOVER_COOLDOWN_NANOS = 140_000_000L;
    /**
     * Static, so the cooldown is shared by every screen. The value is only compared by
     * subtraction, which is the overflow-safe way to compare nanoTime values.
     */
    private static long lastHoverSoundNanos;

    private UiSoundHelper() {}

    /** Som de abertura de janela/painel. */
    public static void playOpen() {
        play(ModSounds.OPEN_PANEL.get(), 0.34F, 1.0F);
    }

    /** Som de fechamento de janela/painel. */
    public static void playClose() {
        play(ModSounds.CLOSE_PANEL.get(), 0.28F, 1.0F);
    }

    /** Som curto de interação comum dentro da interface. */
    public static void playClick() {
        play(SoundEvents.UI_BUTTON_CLICK.value(), 0.28F, 1.0F);
    }

    /**
     * Som bem curto de hover.
     *
     * <p>Usa um throttle temporal para evitar rajadas quando o cursor atravessa
     * vários botões próximos. O cooldown é compartilhado por todas as telas.</p>
     */
    public static void playHover() {
        long now = System.nanoTime();
        // A skipped hover does not refresh the timestamp, so the cooldown counts from the last
        // sound that actually played.
        if (now - lastHoverSoundNanos < HOVER_COOLDOWN_NANOS) return;
        lastHoverSoundNanos = now;
        play(SoundEvents.UI_BUTTON_CLICK.value(), 0.07F, 1.35F);
    }

    /** Som de confirmação. */
    public static void playConfirm() {
        play(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.38F, 1.15F);
    }

    /** Som de navegação para trás. */
    public static void playBack() {
        play(ModSounds.CLOSE_PANEL.get(), 0.24F, 1.0F);
    }

    /** Som de ação inválida/erro de validação. */
    public static void playError() {
        play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.32F, 0.65F);
    }

    private static void play(SoundEvent sound, float volume, float pitch) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.getSoundManager() == null || volume <= 0.0F) return;
        // forUI takes pitch before volume. The sound is played as a non-positional UI sound.
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }
}
