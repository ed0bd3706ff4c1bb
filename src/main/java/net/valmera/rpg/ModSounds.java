/*
 * Wraps vanilla sound events in a small record exposing get(), giving these sounds the same call
 * shape as registry holders. Most entries reuse the button-click sound.
 */
package net.valmera.rpg;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class ModSounds {
    /**
     * SHIELD_BLOCK is passed directly, while UI_BUTTON_CLICK is a holder and must be unwrapped
     * with value() below.
     */
    public static final Holder PARRY = new Holder(SoundEvents.SHIELD_BLOCK);
    public static final Holder DASH = new Holder(SoundEvents.UI_BUTTON_CLICK.value());
    public static final Holder OPEN_PANEL = new Holder(SoundEvents.UI_BUTTON_CLICK.value());
    public static final Holder CLOSE_PANEL = new Holder(SoundEvents.UI_BUTTON_CLICK.value());

    private ModSounds() {
    }

    /**
     * Holds an already-built sound event, so get() just returns it and needs no registry lookup.
     */
    public record Holder(SoundEvent sound) {
        public SoundEvent get() {
            return sound;
        }
    }
}
