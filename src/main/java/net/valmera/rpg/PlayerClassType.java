/*
 * Lists the player classes with a Portuguese display name and description each. isValid only
 * screens out empty input, while fromName maps text to a class by enum name or display name after
 * trimming and replacing ç, falling back to GUERREIRO. Any non-blank string passes isValid even
 * when fromName would fall back to the default.
 */
package net.valmera.rpg;

public enum PlayerClassType {
    GUERREIRO("Guerreiro"),
    MAGO("Mago"),
    ARQUEIRO("Arqueiro"),
    ASSASSINO("Assassino"),
    PALADINO("Paladino"),
    NECROMANTE("Necromante"),
    CLERIGO("Clerigo"),
    BARBARO("Barbaro"),
    DRUIDA("Druida"),
    MONGE("Monge"),
    BARDO("Bardo"),
    BRUXO("Bruxo"),
    CACADOR("Cacador"),
    LADINO("Ladino"),
    CAVALEIRO("Cavaleiro");

    /**
     * Used both for display and as a second accepted spelling in fromName.
     */
    private final String displayName;

    PlayerClassType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * An exhaustive switch, so adding a class without a description does not compile.
     */
    public String description() {
        return switch (this) {
            case GUERREIRO -> "Classe base focada em combate corpo a corpo.";
            case MAGO -> "Classe focada em magia e escolas elementais.";
            case ARQUEIRO -> "Classe ágil focada em combate à distância.";
            case ASSASSINO -> "Classe furtiva de alto dano.";
            case PALADINO -> "Classe defensiva com suporte sagrado.";
            case NECROMANTE -> "Classe sombria especializada em mortos-vivos.";
            case CLERIGO -> "Classe de cura e proteção.";
            case BARBARO -> "Classe de força bruta.";
            case DRUIDA -> "Classe ligada à natureza.";
            case MONGE -> "Classe de disciplina e mobilidade.";
            case BARDO -> "Classe de suporte e manipulação.";
            case BRUXO -> "Classe de pacto e magia arcana.";
            case CACADOR -> "Classe rastreadora e versátil.";
            case LADINO -> "Classe furtiva e precisa.";
            case CAVALEIRO -> "Classe montada e resistente.";
        };
    }

    /**
     * Checks only that text exists, not that it names a class: "xyz" is valid here but becomes
     * GUERREIRO in fromName.
     */
    public static boolean isValid(String value) {
        return value != null && !value.isBlank();
    }

    /**
     * Example: "Caçador" normalizes to "Cacador" and matches CACADOR by display name; null becomes
     * "" and returns GUERREIRO.
     */
    public static PlayerClassType fromName(String value) {
        String normalized = normalize(value);
        for (PlayerClassType type : values()) {
            if (type.name().equalsIgnoreCase(normalized) || type.displayName.equalsIgnoreCase(normalized)) {
                return type;
            }
        }
        return GUERREIRO;
    }

    /**
     * Only ç and Ç are replaced; other accented letters are kept, so "Clérigo" matches neither
     * name and yields GUERREIRO.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().replace('ç', 'c').replace('Ç', 'C');
    }
}
