// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.flag;

import java.util.Set;

/** The enabled feature flags, by name (the stand-in enables only "vanilla"). */
public record FeatureFlagSet(Set<String> flags) {
    public static FeatureFlagSet of() { return new FeatureFlagSet(Set.of("vanilla")); }

    public boolean contains(String flag) { return flags.contains(flag); }
}
