/*
 * Gives each RpgMobType exactly one signature power, each with a Portuguese display name, through
 * an exhaustive switch in forType.
 */
package net.valmera.entity.monster;

public enum RpgMobPower {
    VAMPIRE_MIST_STEP("Drenagem Sombria"),
    FAIRY_PRISMATIC_BLESSING("Bênção Prismática"),
    DEMON_INFERNAL_NOVA("Nova Infernal"),
    CELESTIAL_JUDGMENT_PULSE("Pulso do Julgamento"),
    ELF_ARCANE_VOLLEY("Rajada Arcana"),
    GOBLIN_SMOKE_RAID("Saque de Fumaça"),
    WEREWOLF_PACK_HOWL("Uivo da Matilha"),
    NECROMANCER_GRAVE_CALL("Chamado da Sepultura"),
    BLACK_KNIGHT_BULWARK_CHARGE("Investida do Baluarte"),
    SPECTER_SOUL_PHASE("Fase da Alma"),
    PHOENIX_SOLAR_REBIRTH("Renascimento Solar"),
    BANDIT_SHADOW_AMBUSH("Golpe Sombrio"),
    CORRUPTED_ALCHEMIST_MUTAGEN("Mutagênico Corrompido"),
    CRYSTAL_GOLEM_PRISM_LANCE("Lança Prismática"),
    DJINN_DESERT_WHIRLWIND("Redemoinho do Deserto"),
    GARGOYLE_STONE_DIVE("Mergulho de Pedra");

    /**
     * Player-facing label, set per constant and not derived from the constant name. For example,
     * VAMPIRE_MIST_STEP shows as "Drenagem Sombria".
     */
    private final String displayName;

    RpgMobPower(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * A switch expression over an enum with no default must cover every constant, so adding a
     * RpgMobType without a case here stops compilation. A null type throws NullPointerException
     * when the switch runs.
     */
    public static RpgMobPower forType(RpgMobType type) {
        return switch (type) {
            case VAMPIRE -> VAMPIRE_MIST_STEP;
            case FAIRY -> FAIRY_PRISMATIC_BLESSING;
            case DEMON -> DEMON_INFERNAL_NOVA;
            case CELESTIAL -> CELESTIAL_JUDGMENT_PULSE;
            case ELF -> ELF_ARCANE_VOLLEY;
            case GOBLIN -> GOBLIN_SMOKE_RAID;
            case WEREWOLF -> WEREWOLF_PACK_HOWL;
            case NECROMANCER -> NECROMANCER_GRAVE_CALL;
            case BLACK_KNIGHT -> BLACK_KNIGHT_BULWARK_CHARGE;
            case SPECTER -> SPECTER_SOUL_PHASE;
            case PHOENIX -> PHOENIX_SOLAR_REBIRTH;
            case BANDIT -> BANDIT_SHADOW_AMBUSH;
            case CORRUPTED_ALCHEMIST -> CORRUPTED_ALCHEMIST_MUTAGEN;
            case CRYSTAL_GOLEM -> CRYSTAL_GOLEM_PRISM_LANCE;
            case DJINN -> DJINN_DESERT_WHIRLWIND;
            case GARGOYLE -> GARGOYLE_STONE_DIVE;
        };
    }
}
