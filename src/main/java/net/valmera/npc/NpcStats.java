/*
 * Holds six NPC attributes; the compact constructor passes each one through NpcLimits.clamp with
 * MIN_VALUE 1 and MAX_VALUE 100, so DEFAULT and every instance built in code or decoded go through
 * the same bounds.
 */
package net.valmera.npc;

public record NpcStats(int strength, int dexterity, int health, int defense, int stamina, int intelligence) {
    public static final int MIN_VALUE = 1;
    public static final int MAX_VALUE = 100;
    public static final NpcStats DEFAULT = new NpcStats(10, 10, 10, 10, 10, 10);

    public NpcStats {
        strength = clamp(strength);
        dexterity = clamp(dexterity);
        health = clamp(health);
        defense = clamp(defense);
        stamina = clamp(stamina);
        intelligence = clamp(intelligence);
    }

    private static int clamp(int value) {
        return NpcLimits.clamp(value, MIN_VALUE, MAX_VALUE);
    }
}
