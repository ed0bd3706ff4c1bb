/*
 * Defines the selectable player classes, each with a display name, a description and five base
 * stats. fromName turns free text into a class after trimming, removing accents and lowercasing.
 * It resolves a few aliases first and treats blank input as the default class. canonicalName and
 * isValid are thin wrappers over fromName.
 */
package net.valmera.abilities.playerclass;

import java.text.Normalizer;
import java.util.Locale;

public enum PlayerClassType {
    /**
     * Stat arguments follow the order strength, dexterity, defense, stamina, intelligence. Every
     * row sums to 30, for example GUERREIRO 9+5+7+7+2 and MAGO 1+3+3+5+18.
     */
    GUERREIRO("Guerreiro", "Armas: espadas comuns, lanças e machados; katanas não contam. Com arma válida: +15% de dano.", 9, 5, 7, 7, 2),
    MAGO("Mago", "Escolhe dois elementos principais. Eles recebem +30% de poder e tempos 15% menores; outras escolas recebem penalidade de 50%.", 1, 3, 3, 5, 18),
    ARQUEIRO("Arqueiro", "Armas: arcos e bestas. Flechas recebem +15% de dano e +15% de velocidade.", 4, 13, 3, 7, 3),
    ASSASSINO("Assassino", "Armas: adagas, katanas, tantos e sais. +15% de velocidade de ataque, movimento e dano crítico.", 5, 15, 2, 6, 2),
    PALADINO("Paladino", "Armas: espadas comuns, lanças e machados; katanas não contam. Efeito de Smite V e +15% contra mortos-vivos, demônios e vampiros.", 7, 2, 10, 7, 4),
    NECROMANTE("Necromante", "Arma: foice. Mortos-vivos ficam pacíficos. Abates com foice geram almas invocáveis por 1 minuto; máximo 4 e custo de 40 de mana.", 1, 3, 2, 5, 19),
    CLERIGO("Clérigo", "Armas/catalisadores: maças, cajados sagrados e escudos. Poções abençoadas duram o dobro e recebem 20% de potência adicional.", 3, 2, 7, 6, 12),
    BARBARO("Bárbaro", "Armas: machados pesados, martelos, clavas e espadões. +25% de dano e repulsão; a fúria aumenta com a vida perdida.", 14, 3, 5, 7, 1),
    DRUIDA("Druida", "Armas/catalisadores: cajados, varinhas e foices leves. +20% de poder de Natureza; animais não atacam primeiro.", 3, 4, 5, 6, 12),
    LUTADOR("Lutador", "Armas: luvas, manoplas, soqueiras, cestus e punhos. +30% de dano e +30% de velocidade de ataque.", 5, 10, 4, 9, 2),
    BARDO("Bardo", "Armas: instrumentos, rapieiras e adagas. +15% de velocidade de ataque e movimento enquanto usa uma arma válida.", 2, 8, 2, 5, 13),
    BRUXO("Bruxo", "Catalisadores: grimórios, varinhas e cajados. +25% de poder de Sangue e Ender e +75 de mana enquanto usa um catalisador válido.", 2, 3, 3, 5, 17),
    CACADOR("Caçador", "Armas: arcos, bestas e lanças. +15% contra criaturas e monstros; projéteis recebem +10% de velocidade.", 5, 10, 4, 8, 3),
    LADINO("Ladino", "Armas: adagas, rapieiras e espadas curtas. +15% de velocidade de ataque e +25% de dano ao atacar pelas costas.", 4, 14, 2, 7, 3),
    TANKER("Tanker", "Equipamento: escudos e armadura pesada. +30% de armadura; cada ponto de armadura concede 1 coração e o escudo não pode ser desabilitado.", 7, 2, 11, 9, 1);

    private final String displayName;
    private final String description;
    private final int strength;
    private final int dexterity;
    private final int defense;
    private final int stamina;
    private final int intelligence;

    PlayerClassType(String displayName, String description, int strength, int dexterity, int defense, int stamina, int intelligence) {
        this.displayName = displayName;
        this.description = description;
        this.strength = strength;
        this.dexterity = dexterity;
        this.defense = defense;
        this.stamina = stamina;
        this.intelligence = intelligence;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public int strength() {
        return strength;
    }

    public int dexterity() {
        return dexterity;
    }

    public int defense() {
        return defense;
    }

    public int stamina() {
        return stamina;
    }

    public int intelligence() {
        return intelligence;
    }

    /**
     * Null or blank input returns GUERREIRO rather than null. Next come the aliases
     * "monge"/"fighter" → LUTADOR and "cavaleiro"/"tank" → TANKER. After that each constant's
     * normalised display name and constant name are compared, so "Caçador" becomes "cacador" and
     * matches CACADOR. Unknown text gives null.
     */
    public static PlayerClassType fromName(String raw) {
        String normalized = normalize(raw);
        if (normalized.isBlank()) {
            return GUERREIRO;
        }
        if (normalized.equals("monge") || normalized.equals("fighter")) {
            return LUTADOR;
        }
        if (normalized.equals("cavaleiro") || normalized.equals("tank")) {
            return TANKER;
        }
        for (PlayerClassType value : values()) {
            if (normalize(value.displayName).equals(normalized) || normalize(value.name()).equals(normalized)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Blank input yields "Guerreiro" through the fromName default, and unknown input yields an
     * empty string.
     */
    public static String canonicalName(String raw) {
        PlayerClassType type = fromName(raw);
        return type == null ? "" : type.displayName;
    }

    /**
     * Null and blank inputs count as valid because fromName maps them to GUERREIRO.
     */
    public static boolean isValid(String raw) {
        return fromName(raw) != null;
    }

    /**
     * Unlike the mage-school normaliser, spaces are kept rather than turned into underscores, so
     * multi-word input must match a name exactly after accent stripping and lowercasing.
     */
    private static String normalize(String raw) {
        if (raw == null) {
            return "";
        }
        String noAccents = Normalizer.normalize(raw.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}+", "");
        return noAccents.toLowerCase(Locale.ROOT);
    }
}
