// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.neoforge.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.bus.api.IEventBus;

/** The host's registration step. */
public final class GameData {
    private GameData() {
    }

    /** Loads the vanilla entries, then posts one RegisterEvent per registry, in registration order, on the mod bus. */
    public static void postRegisterEvents(IEventBus modBus) {
        BuiltInRegistries.bootStrap();
        for (Registry<?> registry : BuiltInRegistries.REGISTRY.stream().toList()) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
    }
}
