// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity;

/**
 * Has none of the game's spawn caps.
 */
public enum MobCategory {
    MONSTER("monster", false, false),
    CREATURE("creature", true, true),
    AMBIENT("ambient", true, false),
    WATER_CREATURE("water_creature", true, false),
    MISC("misc", true, true);

    private final String name;
    private final boolean isFriendly;
    private final boolean isPersistent;

    MobCategory(String name, boolean isFriendly, boolean isPersistent) {
        this.name = name;
        this.isFriendly = isFriendly;
        this.isPersistent = isPersistent;
    }

    public String getName() { return name; }

    public boolean isFriendly() { return isFriendly; }

    public boolean isPersistent() { return isPersistent; }
}
