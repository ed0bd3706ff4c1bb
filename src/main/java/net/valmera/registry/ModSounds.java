/*
 * Registers the mod's UI and vault sound events under the "valmera" namespace. The static holders
 * are created through the private helper when the class loads, and register attaches the deferred
 * register to the event bus so they resolve during registry setup.
 */
package net.valmera.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Holds every entry queued by the helper below until the bus attaches it.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "valmera");
    public static final DeferredHolder<SoundEvent, SoundEvent> OPEN_PANEL = register("ui.open_panel");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOSE_PANEL = register("ui.close_panel");
    public static final DeferredHolder<SoundEvent, SoundEvent> VAULT_OPEN = register("vault_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> VAULT_CLOSE = register("vault_close");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLICK = register("ui.click");
    public static final DeferredHolder<SoundEvent, SoundEvent> HOVER = register("ui.hover");

    private ModSounds() {
    }

    /**
     * Uses the same path for the registry name and the sound id, so "ui.open_panel" becomes
     * valmera:ui.open_panel, which the sounds definition must list.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String path) {
        return SOUNDS.register(path, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("valmera", path)));
    }

    /**
     * Must run on the mod event bus before any holder here is read.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
    }
}
