/*
 * Defines the fixed set of playable races; each constant carries display text, a tier, ability
 * names, a body scale, a speed multiplier and six base stats. Constants are built by position
 * through the constructor, which copies the text arrays, and the array accessors hand out copies
 * again, so no caller can change a constant's lines. Tier drives both the display (label, whole
 * and half icons) and which active abilities count as unlocked, and abilities() picks the best
 * unlocked one to show. parse maps stored or typed text back to a constant by enum name or display
 * name, and falls back to HUMANO.
 */
package net.valmera.rpg;

public enum PlayerRace {
    /**
     * Arguments are positional: display name, tier, description lines, advantage lines,
     * disadvantage lines, passive ability, first and second active abilities (null when absent),
     * base scale, speed multiplier, then strength, dexterity, health, defense, stamina and
     * intelligence. Tier 1.0 is below 2.0, so no active ability would count here even if one were
     * named.
     */
    HUMANO(
            "Humano (Padrão)",
            1.0,
            new String[] {
                    "Raça versátil e equilibrada, capaz de seguir qualquer classe.",
                    "Não possui uma vantagem extrema, mas também evita fraquezas severas.",
                    "Boa escolha para evolução estável e builds flexíveis."
            },
            new String[] {
                    "Atributos iniciais equilibrados.",
                    "Tamanho, alcance e velocidade padrão.",
                    "Combina bem com todas as classes."
            },
            new String[] {
                    "Não possui uma especialização racial dominante."
            },
            "Adaptação Humana: sem penalidades raciais extremas.", null, null,
            1.0F, 1.0, 10, 10, 10, 10, 10, 10
    ),

    /**
     * Tier 2.0 meets the 2.0 threshold, so hasActiveAbilityOne is true and abilities() returns
     * "Evasão Instintiva"; the scale is 0.82 and the speed 1.15, followed by stats 8, 14, 8, 8,
     * 12, 9.
     */
    GOBLIN(
            "Goblin",
            2.0,
            new String[] {
                    "Raça pequena, ágil e oportunista.",
                    "O corpo menor reduz vida e defesa, mas aumenta mobilidade e evasão.",
                    "Funciona melhor em estilos rápidos, precisos e de reposicionamento."
            },
            new String[] {
                    "Corpo realmente menor.",
                    "Velocidade de movimento maior.",
                    "Destreza e estamina elevadas."
            },
            new String[] {
                    "Vida e defesa inferiores.",
                    "Menor força bruta."
            },
            "Passo Ágil: movimentação naturalmente mais rápida.", "Evasão Instintiva", null,
            0.82F, 1.15, 8, 14, 8, 8, 12, 9
    ),

    /**
     * Its scale, speed and stats are fixed numbers like those of every other constant; nothing in
     * this enum combines two races.
     */
    HIBRIDO(
            "Híbrido",
            3.0,
            new String[] {
                    "Combina duas linhagens e herda parte de seus pontos fortes e fracos.",
                    "É a raça mais flexível, mas exige planejamento para evitar combinações ruins.",
                    "A escala e a velocidade usam uma média ponderada das linhagens."
            },
            new String[] {
                    "Grande flexibilidade de build.",
                    "Pode unir especializações complementares.",
                    "Atributos únicos conforme as linhagens."
            },
            new String[] {
                    "Também herda fraquezas.",
                    "Combinações ruins ficam menos eficientes."
            },
            "Eco de Linhagem: combina características raciais.", "Despertar Dual", "Sintonia Híbrida",
            0.94F, 1.03, 10, 11, 10, 10, 11, 10
    ),

    /**
     * Tier 2.5 shows as two filled icons plus a half icon, and its label reads "Tier 2.5".
     */
    VAMPIRO(
            "Vampiro",
            2.5,
            new String[] {
                    "Criatura das sombras com vida eterna e poderes sanguíneos.",
                    "Fortalece-se à noite e em locais escuros, mas sofre sob luz solar.",
                    "Pode drenar vida de inimigos para se curar."
            },
            new String[] {
                    "Regeneração de vida à noite.",
                    "Força e velocidade aumentadas no escuro.",
                    "Imunidade a veneno e fome."
            },
            new String[] {
                    "Queima-se sob luz solar direta.",
                    "Vulnerável a fogo e objetos sagrados.",
                    "Não pode comer comida normal."
            },
            "Sede de Sangue: drena vida ao atacar.", "Manto Sombrio", "Forma de Morcego",
            1.0F, 1.1, 12, 10, 6, 8, 10, 8
    ),

    /**
     * Tier 3.0 unlocks the first active ability but stays below 4.0, so hasActiveAbilityTwo is
     * still false.
     */
    DEMONIO(
            "Demônio",
            3.0,
            new String[] {
                    "Ser infernal com poder destrutivo e resistência ao fogo.",
                    "Causa dano adicional com ataques flamejantes.",
                    "Resistente a danos mas vulnerável a magia sagrada."
            },
            new String[] {
                    "Imunidade total a fogo e lava.",
                    "Dano de ataque aumentado.",
                    "Resistência física elevada."
            },
            new String[] {
                    "Vulnerabilidade a água e gelo.",
                    "Dano recebido de magia sagrado aumentado.",
                    "Curas menos eficazes."
            },
            "Aura Infernal: queima inimigos próximos.", "Fúria Demoníaca", "Portal do Abismo",
            1.05F, 1.05, 14, 8, 8, 12, 8, 6
    ),

    CELESTIAL(
            "Celestial",
            3.0,
            new String[] {
                    "Ser de luz divina com poderes curativos e protetores.",
                    "Brilha com luz sagrada que afasta criaturas das trevas.",
                    "Pode curar aliados e purificar áreas."
            },
            new String[] {
                    "Regeneração passiva de vida.",
                    "Dano aumentado contra criaturas das trevas.",
                    "Imunidade a efeitos negativos."
            },
            new String[] {
                    "Vulnerabilidade a escuridão.",
                    "Brilho atrai inimigos à distância.",
                    "Menor dano físico."
            },
            "Luz Divina: cura aliados próximos.", "Escudo de Luz", "Purificação",
            1.0F, 1.0, 8, 8, 12, 8, 12, 14
    ),

    ANAO(
            "Anão",
            2.0,
            new String[] {
                    "Guerreiro robusto das montanhas com força e resistência.",
                    "Mestre em mineração e ferraria.",
                    "Corpo compacto mas extremamente resistente."
            },
            new String[] {
                    "Vida e defesa muito elevadas.",
                    "Velocidade de mineração aumentada.",
                    "Resistência a veneno e magia."
            },
            new String[] {
                    "Velocidade de movimento reduzida.",
                    "Alcance de ataque menor.",
                    "Não pode usar arcos."
            },
            "Pele de Pedra: resistência natural.", "Fúria do Anão", "Mestre da Forja",
            0.85F, 0.9, 14, 6, 14, 14, 8, 6
    ),

    /**
     * Has the smallest base scale, 0.6, and the highest speed multiplier, 1.2, of all the
     * constants.
     */
    FADA(
            "Fada",
            2.5,
            new String[] {
                    "Ser mágico minúsculo com poderes de natureza e encantamento.",
                    "Pode voar e usar magia de forma mais eficaz.",
                    "Frágil mas extremamente ágil e mágica."
            },
            new String[] {
                    "Voo permanente.",
                    "Inteligência e destreza máximas.",
                    "Pode encantar itens por dinheiro."
            },
            new String[] {
                    "Vida e defesa muito baixas.",
                    "Força física mínima.",
                    "Vulnerável a ferro."
            },
            "Asas Mágicas: voo e evasão.", "Pó de Fada", "Encantamento Natural",
            0.6F, 1.2, 4, 16, 4, 4, 12, 16
    ),

    /**
     * The enum name is ELFOS while the display name is "Elfo"; parse accepts both, for example
     * "elfos" through the name and "elfo" through the display name.
     */
    ELFOS(
            "Elfo",
            2.0,
            new String[] {
                    "Ser elegante e atento com conexão profunda com a natureza.",
                    "Mestre em arcos e magia natural.",
                    "Visão aguçada e sentidos elevados."
            },
            new String[] {
                    "Destreza e inteligência elevadas.",
                    "Alcance de visão aumentado.",
                    "Velocidade com arcos aumentada."
            },
            new String[] {
                    "Vida e defesa menores.",
                    "Vulnerabilidade a ferro.",
                    "Menor força bruta."
            },
            "Sentidos Élficos: visão na escuridão.", "Flecha Precisa", "Camuflagem Natural",
            1.0F, 1.1, 8, 14, 8, 6, 12, 12
    ),

    /**
     * values() returns the constants in this declaration order, and parse checks them in that
     * order.
     */
    ORC(
            "Orc",
            2.5,
            new String[] {
                    "Guerreiro brutal com força física impressionante.",
                    "Causa dano devastador em combate corpo a corpo.",
                    "Resistente a dor e ferimentos."
            },
            new String[] {
                    "Força máxima.",
                    "Vida elevada.",
                    "Fúria aumenta dano quando ferido."
            },
            new String[] {
                    "Inteligência mínima.",
                    "Velocidade reduzida.",
                    "Vulnerável a magia."
            },
            "Fúria de Guerra: dano aumenta com vida baixa.", "Grito de Batalha", "Resistência Brutal",
            1.1F, 0.95, 16, 6, 12, 10, 8, 4
    );

    /**
     * Per-constant data set once in the constructor; the three arrays are private copies.
     */
    private final String displayName;
    /**
     * Raw tier as declared; tier() clamps it to the range 0 to 5, while tierLabel and the two
     * active-ability checks read this raw value.
     */
    private final double tier;
    private final String[] descriptionLines;
    private final String[] advantages;
    private final String[] disadvantages;
    private final String passiveAbility;
    private final String activeAbilityOne;
    private final String activeAbilityTwo;
    /**
     * HUMANO uses 1.0 for both scale and speed, and the other constants vary around it.
     */
    private final float baseScale;
    private final double speedMultiplier;
    /**
     * Base racial stats, read by the single-stat accessors and by summaryLine.
     */
    private final int strength;
    private final int dexterity;
    private final int health;
    private final int defense;
    private final int stamina;
    private final int intelligence;

    PlayerRace(
            String displayName,
            double tier,
            String[] descriptionLines,
            String[] advantages,
            String[] disadvantages,
            String passiveAbility,
            String activeAbilityOne,
            String activeAbilityTwo,
            float baseScale,
            double speedMultiplier,
            int strength,
            int dexterity,
            int health,
            int defense,
            int stamina,
            int intelligence
    ) {
        this.displayName = displayName;
        this.tier = tier;
        // Cloned so that later changes to the argument arrays cannot reach the constant's state.
        this.descriptionLines = descriptionLines.clone();
        this.advantages = advantages.clone();
        this.disadvantages = disadvantages.clone();
        this.passiveAbility = passiveAbility;
        this.activeAbilityOne = activeAbilityOne;
        this.activeAbilityTwo = activeAbilityTwo;
        this.baseScale = baseScale;
        this.speedMultiplier = speedMultiplier;
        this.strength = strength;
        this.dexterity = dexterity;
        this.health = health;
        this.defense = defense;
        this.stamina = stamina;
        this.intelligence = intelligence;
    }

    public String displayName() { return displayName; }
    /**
     * Clamped to the range 0 to 5; a raw 7.0, for example, would report 5.0.
     */
    public double tier() { return Math.max(0.0, Math.min(5.0, this.tier)); }
    /**
     * Uses the raw tier with Java's double formatting, so 2.0 prints as "Tier 2.0" and 2.5 as
     * "Tier 2.5".
     */
    public String tierLabel() { return "Tier " + this.tier; }
    /**
     * Returns the same text as displayName().
     */
    public String titledDisplayName() { return displayName; }
    /**
     * Whole icons are the floor of the clamped tier: 2.5 gives 2 and 3.0 gives 3.
     */
    public int filledTierIcons() { return (int) Math.floor(this.tier()); }
    public boolean hasHalfTierIcon() {
        double current = this.tier();
        // True only when the fractional part is 0.5, within 0.001: for 2.5 the value is |2.5 - 2 -
        // 0.5| = 0, giving true, and for 3.0 it is 0.5, giving false.
        return Math.abs(current - this.filledTierIcons() - 0.5D) < 0.001D;
    }
    /**
     * Joins the lines with spaces into one paragraph; the array accessors below return copies
     * instead.
     */
    public String description() { return String.join(" ", descriptionLines); }
    /**
     * Each array accessor returns a fresh copy, so changing the result does not affect the
     * constant.
     */
    public String[] descriptionLines() { return descriptionLines.clone(); }
    public String[] advantagesLines() { return advantages.clone(); }
    public String[] disadvantagesLines() { return disadvantages.clone(); }
    /**
     * Comma-joined versions of the lists for single-line display.
     */
    public String advantages() { return String.join(", ", advantages); }
    public String disadvantages() { return String.join(", ", disadvantages); }
    public String passiveAbility() { return passiveAbility; }
    public boolean hasPassiveAbility() { return passiveAbility != null && !passiveAbility.isBlank(); }
    public String activeAbilityOne() { return activeAbilityOne; }
    public String activeAbilityTwo() { return activeAbilityTwo; }
    /**
     * The first active ability needs a raw tier of 2.0 or more and the second needs 4.0 or more; a
     * null or blank name turns either off.
     */
    public boolean hasActiveAbilityOne() { return this.tier >= 2.0D && activeAbilityOne != null && !activeAbilityOne.isBlank(); }
    public boolean hasActiveAbilityTwo() { return this.tier >= 4.0D && activeAbilityTwo != null && !activeAbilityTwo.isBlank(); }
    /**
     * Returns the strongest unlocked entry: both actives joined by " / " at tier 4.0 or more,
     * otherwise the first active, otherwise the passive, otherwise a fixed fallback text. No
     * constant here reaches 4.0, so with these values it returns the first active for tiers 2.0 to
     * 3.0 and the passive for HUMANO.
     */
    public String abilities() {
        if (hasActiveAbilityTwo()) {
            return activeAbilityOne + " / " + activeAbilityTwo;
        }
        if (hasActiveAbilityOne()) {
            return activeAbilityOne;
        }
        if (hasPassiveAbility()) {
            return passiveAbility;
        }
        return "Sem habilidade especial.";
    }
    public float baseScale() { return baseScale; }
    public double speedMultiplier() { return speedMultiplier; }
    public int strength() { return strength; }
    public int dexterity() { return dexterity; }
    public int health() { return health; }
    public int defense() { return defense; }
    public int stamina() { return stamina; }
    public int intelligence() { return intelligence; }
    /**
     * Returns the same value as intelligence().
     */
    public int inteligence() { return intelligence; }

    /**
     * Null, blank and unknown text all yield HUMANO, so a bad stored value becomes the default
     * race without any error. A match is either the trimmed, upper-cased enum name or the display
     * name ignoring case: "goblin" matches GOBLIN, "Anão" matches ANAO through its display name,
     * and "Humano (Padrão)" matches HUMANO.
     */
    public static PlayerRace parse(String value) {
        if (value == null) {
            return HUMANO;
        }
        String normalized = value.trim().toUpperCase();
        for (PlayerRace race : values()) {
            if (race.name().equals(normalized) || race.displayName.equalsIgnoreCase(value.trim())) {
                return race;
            }
        }
        return HUMANO;
    }

    /**
     * Lists the six base racial stats in constructor order with Portuguese labels, using only this
     * constant's fields and no profile bonuses.
     */
    public String summaryLine() {
        return "Força " + strength + " | Destreza " + dexterity + " | Saúde " + health + " | Defesa " + defense + " | Estamina " + stamina + " | Inteligência " + intelligence;
    }
}
