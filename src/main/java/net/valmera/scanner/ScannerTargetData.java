/*
 * Immutable snapshot of a scanned target's identity, rank, level and stats, built from a sync
 * packet and held by ScannerClientState.
 */
package net.valmera.scanner;

public record ScannerTargetData(
    boolean hasTarget,
    boolean showDetailedStats,
    String name,
    String typeId,
    String extraInfo,
    String race,
    String characterClass,
    String gender,
    String rank,
    int level,
    int strength,
    int dexterity,
    int health,
    int defense,
    int stamina,
    int intelligence,
    int power,
    int maxPower,
    int currentHealth,
    int maxHealth
) {
    /**
     * Used when nothing is targeted: hasTarget is false, every string is empty and every number is
     * zero, so reading it yields no null fields.
     */
    public static final ScannerTargetData EMPTY = new ScannerTargetData(
        false,
        false,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    );
}
