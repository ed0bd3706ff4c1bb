/*
 * Defines fixed NPC personality presets, each with a display name, a descriptor, an experience
 * bias, six stat offsets and a biography sentence. The offsets are held as an NpcStats shifted up
 * by 50, and the modifier accessors subtract 50 to recover them. parse maps free text to a preset
 * and falls back to NEUTRO.
 */
package net.valmera.npc;

public enum NpcPersonality {
    /**
     * After the descriptor, the arguments run: experience bias, then the strength, dexterity,
     * health, defense, stamina and intelligence offsets, then the biography line. For example,
     * AGRESSIVO has a bias of -2 and a strength offset of +3.
     */
    AMIGAVEL("Amigável", "acolhedor", 0, 0, 0, 1, 0, 0, 1,
            "Trata viajantes com paciência e costuma oferecer ajuda."),
    AGRESSIVO("Agressivo", "impetuoso", -2, 3, 0, 0, -1, 1, -1,
            "Reage rápido a provocações e prefere impor respeito."),
    CONFIANTE("Confiante", "experiente", 18, 1, 0, 0, 1, 2, 1,
            "Age como alguém que já dominou os fundamentos do ofício."),

    NEUTRO("Neutro", "equilibrado", 0, 0, 0, 0, 0, 0, 0,
            "Mantém uma postura prática e equilibrada."),
    MEDROSO("Medroso", "talentoso, porém medroso", -20, -3, 1, -2, -3, -1, 1,
            "Evita riscos, mas conserva técnica e reflexos para recuar."),
    GANANCIOSO("Ganancioso", "ambicioso", 2, 0, 1, 0, 0, -1, 2,
            "Calcula o valor de cada favor e oportunidade."),
    HONRADO("Honrado", "disciplinado", 8, 1, 0, 1, 2, 0, 0,
            "Segue regras próprias e cumpre a palavra dada."),
    CAUTELOSO("Cauteloso", "prudente", 5, -1, 1, 0, 2, 0, 1,
            "Observa o ambiente antes de agir."),
    CURIOSO("Curioso", "investigativo", 4, 0, 1, 0, -1, 0, 3,
            "Testa ideias e aprende com situações incomuns.");

    private final String displayName;
    private final String descriptor;
    private final int experienceBias;
    private final NpcStats modifier;
    private final String biographyLine;

    NpcPersonality(String displayName, String descriptor, int experienceBias,
            int strength, int dexterity, int health, int defense, int stamina, int intelligence,
            String biographyLine) {
        this.displayName = displayName;
        this.descriptor = descriptor;
        this.experienceBias = experienceBias;
        // NpcStatsOffset adds 50 to each offset before storing it as NpcStats. For example,
        // MEDROSO's strength of -3 is held as 47.
        this.modifier = new NpcStatsOffset(strength, dexterity, health, defense, stamina, intelligence).asStats();
        this.biographyLine = biographyLine;
    }

    public String displayName() {
        return displayName;
    }

    public String descriptor() {
        return descriptor;
    }

    public int experienceBias() {
        return experienceBias;
    }

    public String biographyLine() {
        return biographyLine;
    }

    /**
     * Undoes the +50 shift. For example, AGRESSIVO's strength offset of 3 is stored as 53 and
     * returned as 3. The other five modifier accessors work the same way.
     */
    public int strengthModifier() {
        return modifier.strength() - 50;
    }

    public int dexterityModifier() {
        return modifier.dexterity() - 50;
    }

    public int healthModifier() {
        return modifier.health() - 50;
    }

    public int defenseModifier() {
        return modifier.defense() - 50;
    }

    public int staminaModifier() {
        return modifier.stamina() - 50;
    }

    public int intelligenceModifier() {
        return modifier.intelligence() - 50;
    }

    /**
     * Matches case-insensitively against either the constant name or the display name, so
     * "amigavel" and "Amigável" both give AMIGAVEL. Null, blank or unrecognized input yields
     * NEUTRO instead of an error.
     */
    public static NpcPersonality parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return NEUTRO;
        }
        for (NpcPersonality value : values()) {
            if (value.name().equalsIgnoreCase(raw) || value.displayName.equalsIgnoreCase(raw)) {
                return value;
            }
        }
        return NEUTRO;
    }

    // Offsets are stored relative to a base stat value of 50.
    private record NpcStatsOffset(int strength, int dexterity, int health, int defense, int stamina, int intelligence) {
        private NpcStats asStats() {
            return new NpcStats(50 + strength, 50 + dexterity,
                    50 + health, 50 + defense,
                    50 + stamina, 50 + intelligence);
        }
    }
}
