/*
 * Lists the mage schools with a Portuguese display name and one-line description each. fromName
 * turns free text into a school by enum name or display name, ignoring case and surrounding
 * spaces, and falls back to FIRE.
 */
package net.valmera.rpg;

public enum MageSchool {
    FIRE("Fogo"),
    ICE("Gelo"),
    LIGHTNING("Raio"),
    BLOOD("Sangue"),
    HOLY("Sagrado"),
    ENDER("Ender"),
    NATURE("Natureza"),
    EVOCATION("Evocacao");

    /**
     * Shown to players and also accepted by fromName as an alternative spelling.
     */
    private final String displayName;

    MageSchool(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * The switch covers every constant, so a new school fails to compile until it gets a
     * description.
     */
    public String description() {
        return switch (this) {
            case FIRE -> "Magia ofensiva focada em dano direto e combustao.";
            case ICE -> "Magia de controle, lentidao e defesa.";
            case LIGHTNING -> "Magia rapida de alto impacto.";
            case BLOOD -> "Magia de sacrificio e drenagem.";
            case HOLY -> "Magia de cura e purificacao.";
            case ENDER -> "Magia de teleporte e distorcao.";
            case NATURE -> "Magia de crescimento e suporte.";
            case EVOCATION -> "Magia de construtos e invocacoes.";
        };
    }

    /**
     * Example: " gelo " is trimmed and matches ICE by display name; null or an unknown word such
     * as "Arcane" returns FIRE rather than null.
     */
    public static MageSchool fromName(String value) {
        if (value == null) {
            return FIRE;
        }
        for (MageSchool school : values()) {
            if (school.name().equalsIgnoreCase(value.trim()) || school.displayName.equalsIgnoreCase(value.trim())) {
                return school;
            }
        }
        return FIRE;
    }
}
