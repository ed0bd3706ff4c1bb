/*
 * Fixed stat table for each kind of mob, holding per constant an id, Portuguese role text, rank
 * letter, base attributes, level bounds, intelligence, special-ability timing and cost, four
 * behaviour flags, and body and shadow sizes. Every constant passes 23 values by position in
 * constructor order, so a swapped argument compiles silently whenever the types match. The id is
 * the key RpgMobSkinRegistry uses to find textures, and power() pairs each type with its
 * RpgMobPower through RpgMobPower.forType.
 */
package net.valmera.entity.monster;

public enum RpgMobType {
    /**
     * Argument order: id, role, rank, health, damage, armor, speed, armor toughness, knockback
     * resistance, follow range, min level, max level, intelligence, special cooldown, special
     * cost, then flying, fireImmune, ranged and boss. The continuation line holds width, height,
     * eyeHeight and shadowRadius. For example, VAMPIRE has 36 health and 8 damage, spans levels 2
     * to 14, and has all four flags false.
     */
    VAMPIRE("vampire", "Assassino", "B", 36.0D, 8.0D, 5.0D, 0.34D, 2.0D, 0.15D, 32.0D, 2, 14, 10, 120, 24, false, false, false, false,
            0.60F, 1.95F, 1.75F, 0.45F),
    FAIRY("fairy", "Suporte", "D", 18.0D, 4.0D, 2.0D, 0.31D, 0.0D, 0.05D, 28.0D, 1, 10, 14, 100, 20, true, false, true, false,
            0.35F, 0.75F, 0.62F, 0.25F),
    DEMON("demon", "Brutamontes", "A", 70.0D, 12.0D, 12.0D, 0.28D, 5.0D, 0.55D, 32.0D, 4, 18, 8, 120, 28, true, true, false, false,
            0.95F, 2.55F, 2.25F, 0.70F),
    CELESTIAL("celestial", "Guardião", "A", 64.0D, 10.0D, 15.0D, 0.29D, 6.0D, 0.50D, 34.0D, 4, 18, 16, 120, 26, true, false, false, false,
            0.75F, 2.25F, 2.00F, 0.55F),
    ELF("elf", "Arqueiro", "C", 30.0D, 7.0D, 4.0D, 0.35D, 1.0D, 0.10D, 40.0D, 2, 14, 12, 90, 20, false, false, true, false,
            0.60F, 1.95F, 1.75F, 0.40F),
    GOBLIN("goblin", "Saqueador", "E", 24.0D, 5.0D, 3.0D, 0.36D, 0.0D, 0.05D, 26.0D, 1, 10, 5, 100, 18, false, false, false, false,
            0.72F, 1.55F, 1.36F, 0.42F),
    WEREWOLF("werewolf", "Predador", "B", 58.0D, 11.0D, 7.0D, 0.39D, 3.0D, 0.30D, 36.0D, 3, 16, 5, 110, 24, false, false, false, false,
            0.90F, 2.25F, 2.02F, 0.60F),
    NECROMANCER("necromancer", "Invocador", "B", 40.0D, 6.0D, 4.0D, 0.26D, 1.0D, 0.10D, 40.0D, 3, 16, 20, 140, 30, false, false, true, false,
            0.70F, 2.05F, 1.82F, 0.45F),
    BLACK_KNIGHT("black_knight", "Tanque", "A", 90.0D, 14.0D, 20.0D, 0.24D, 8.0D, 0.75D, 34.0D, 5, 20, 8, 110, 26, false, false, false, true,
            0.82F, 2.15F, 1.92F, 0.60F),
    SPECTER("specter", "Assombrador", "C", 42.0D, 8.0D, 2.0D, 0.32D, 1.0D, 0.10D, 36.0D, 2, 14, 14, 95, 20, true, false, false, false,
            0.72F, 2.00F, 1.75F, 0.42F),
    /**
     * The only constant with all four flags true: flying, fire-immune, ranged and boss.
     */
    PHOENIX("phoenix", "Chefe-aéreo", "S", 105.0D, 13.0D, 8.0D, 0.39D, 4.0D, 0.45D, 48.0D, 7, 22, 18, 105, 30, true, true, true, true,
            1.75F, 2.25F, 1.75F, 1.00F),
    BANDIT("bandit", "Escaramuçador", "D", 32.0D, 7.0D, 4.0D, 0.36D, 1.0D, 0.10D, 30.0D, 1, 12, 6, 85, 18, false, false, false, false,
            0.60F, 1.92F, 1.72F, 0.40F),
    CORRUPTED_ALCHEMIST("corrupted_alchemist", "Especialista", "B", 46.0D, 7.0D, 5.0D, 0.28D, 2.0D, 0.15D, 38.0D, 3, 16, 18, 95, 22, false, false, true, false,
            0.70F, 2.05F, 1.82F, 0.48F),
    CRYSTAL_GOLEM("crystal_golem", "Tanque elemental", "S", 155.0D, 14.0D, 22.0D, 0.16D, 10.0D, 0.90D, 38.0D, 7, 22, 10, 140, 34, false, false, true, true,
            1.28F, 2.90F, 2.58F, 0.98F),
    DJINN("djinn", "Mago-guerreiro", "A", 68.0D, 11.0D, 7.0D, 0.34D, 3.0D, 0.30D, 42.0D, 4, 18, 18, 90, 24, true, false, true, false,
            0.90F, 2.22F, 1.95F, 0.60F),
    GARGOYLE("gargoyle", "Sentinela aérea", "A", 64.0D, 10.0D, 15.0D, 0.31D, 7.0D, 0.60D, 40.0D, 4, 18, 8, 100, 24, true, false, false, false,
            1.00F, 2.20F, 1.90F, 0.68F);

    /**
     * Used as a texture folder and file name by RpgMobSkinRegistry, so it must not contain a
     * slash; the registry cuts ids at the first one.
     */
    private final String id;
    private final String role;
    /**
     * One letter, S, A, B, C, D or E in this table, stored as text, so no ordering between ranks
     * is computed here.
     */
    private final String rank;
    private final double baseHealth;
    private final double baseDamage;
    private final double baseArmor;
    private final double baseSpeed;
    private final double armorToughness;
    private final double knockbackResistance;
    private final double followRange;
    /**
     * In every constant minLevel is below maxLevel, for example GOBLIN spans 1 to 10.
     */
    private final int minLevel;
    private final int maxLevel;
    private final int baseIntelligence;
    private final int specialCooldown;
    private final int specialCost;
    /**
     * Boss is true only for BLACK_KNIGHT, PHOENIX and CRYSTAL_GOLEM, and fireImmune only for DEMON
     * and PHOENIX.
     */
    private final boolean flying;
    private final boolean fireImmune;
    private final boolean ranged;
    private final boolean boss;
    private final float width;
    private final float height;
    /**
     * In every constant eyeHeight is below height, for example GOBLIN has 1.36 against 1.55.
     */
    private final float eyeHeight;
    private final float shadowRadius;

    RpgMobType(
            String id,
            String role,
            String rank,
            double baseHealth,
            double baseDamage,
            double baseArmor,
            double baseSpeed,
            double armorToughness,
            double knockbackResistance,
            double followRange,
            int minLevel,
            int maxLevel,
            int baseIntelligence,
            int specialCooldown,
            int specialCost,
            boolean flying,
            boolean fireImmune,
            boolean ranged,
            boolean boss,
            float width,
            float height,
            float eyeHeight,
            float shadowRadius) {
        this.id = id;
        this.role = role;
        this.rank = rank;
        this.baseHealth = baseHealth;
        this.baseDamage = baseDamage;
        this.baseArmor = baseArmor;
        this.baseSpeed = baseSpeed;
        this.armorToughness = armorToughness;
        this.knockbackResistance = knockbackResistance;
        this.followRange = followRange;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.baseIntelligence = baseIntelligence;
        this.specialCooldown = specialCooldown;
        this.specialCost = specialCost;
        this.flying = flying;
        this.fireImmune = fireImmune;
        this.ranged = ranged;
        this.boss = boss;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.shadowRadius = shadowRadius;
    }

    public String id() { return this.id; }

    /**
     * Not stored; each call goes through the switch in RpgMobPower, so the type-to-power pairing
     * lives in one place.
     */
    public RpgMobPower power() {
        return RpgMobPower.forType(this);
    }


    public String role() { return this.role; }
    public String rank() { return this.rank; }
    public double baseHealth() { return this.baseHealth; }
    public double baseDamage() { return this.baseDamage; }
    public double baseArmor() { return this.baseArmor; }
    public double baseSpeed() { return this.baseSpeed; }
    public double armorToughness() { return this.armorToughness; }
    public double knockbackResistance() { return this.knockbackResistance; }
    public double followRange() { return this.followRange; }
    public int minLevel() { return this.minLevel; }
    public int maxLevel() { return this.maxLevel; }
    public int baseIntelligence() { return this.baseIntelligence; }
    public int specialCooldown() { return this.specialCooldown; }
    public int specialCost() { return this.specialCost; }
    public boolean flying() { return this.flying; }
    public boolean fireImmune() { return this.fireImmune; }
    public boolean ranged() { return this.ranged; }
    public boolean boss() { return this.boss; }
    public float width() { return this.width; }
    public float height() { return this.height; }
    public float eyeHeight() { return this.eyeHeight; }
    public float shadowRadius() { return this.shadowRadius; }
}
