// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core.particles;

/** What a particle to spawn is: its type and, for some types, parameters. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
