// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;

/** Plays nothing: keeps the sounds asked for (until drained) and the volume set per category. */
public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<SoundSource, Float> sourceVolumes = new EnumMap<>(SoundSource.class);

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    public void updateSourceVolume(SoundSource source, float volume) {
        sourceVolumes.put(source, volume);
    }

    /** The volume last set for the category (1 when never set). */
    public float getSourceVolume(SoundSource source) {
        return sourceVolumes.getOrDefault(source, 1.0F);
    }

    /** The sounds asked for since the last call; they are forgotten. */
    public List<SoundInstance> drainPlayed() {
        List<SoundInstance> out = List.copyOf(played);
        played.clear();
        return out;
    }
}
