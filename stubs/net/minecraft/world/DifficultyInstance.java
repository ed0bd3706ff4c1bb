// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world;

/** The local difficulty at a place; the stand-in does not scale it by time played or moon phase. */
public class DifficultyInstance {
    private final Difficulty base;

    /**
     * The three time and light arguments are ignored here, so getEffectiveDifficulty is just the
     * level id (EASY gives 1), unlike the game, which scales it from 0.75 times the id upward.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) {
        this.base = base;
    }

    public Difficulty getDifficulty() {
        return base;
    }

    public float getEffectiveDifficulty() {
        return base.getId();
    }
}
