/*
 * Lists the NPC gender options, each paired with a Portuguese display name.
 */
package net.valmera.npc;

public enum NpcGender {
    MASCULINO("Masculino"),
    FEMININO("Feminino"),
    ASSEXUADO("Assexuado"),
    OUTRO("Outro");

    private final String displayName;

    NpcGender(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Matches either the constant name or the display name, ignoring case; null, blank or unknown
     * text gives OUTRO.
     */
    public static NpcGender parse(String raw) {
        if (raw == null || raw.isBlank()) return OUTRO;
        for (NpcGender gender : values()) {
            if (gender.name().equalsIgnoreCase(raw) || gender.displayName.equalsIgnoreCase(raw)) return gender;
        }
        return OUTRO;
    }
}
