/*
 * Holds the fixed catalogue of playable races. Each constant carries display text (a name,
 * description lines, advantages, disadvantages, and up to one passive and two active ability
 * texts), a tier rating, a body scale, a speed multiplier and six integer attributes. The
 * constructor stores copies of the three text arrays, and the array accessors return new copies,
 * so callers cannot change the stored lines. Tier is clamped to 0–5 and then split into whole and
 * half icons. The text helpers join the lines and choose which ability text to show from the slots
 * that are non-blank.
 */
package net.valmera.abilities.race;

/**
 * Constructor arguments run in this order: name, tier, description, advantages, disadvantages,
 * passive, first active, second active, scale, speed, then strength, dexterity, health, defense,
 * stamina and intelligence. In every entry below, the six attributes add up to 60; for example,
 * Goblin has 7+14+8+6+12+13=60.
 */
public enum PlayerRace {
    /**
     * All three ability slots are null, so every has*Ability check is false and abilities() falls
     * back to "Sem habilidade especial.".
     */
    HUMANO("Humano (Padrão)", 1.0,
            new String[]{
                    "Raça versátil e equilibrada, capaz de seguir qualquer classe.",
                    "Não possui poderes raciais ou vantagens sobrenaturais.",
                    "Sua força vem do treinamento, experiência e determinação."
            },
            new String[]{
                    "Atributos equilibrados.",
                    "Compatível com todas as classes.",
                    "Sem penalidades raciais."
            },
            new String[]{
                    "Não possui passivas raciais.",
                    "Não possui habilidades ativas.",
                    "Não possui especialização natural."
            },
            null,
            null,
            null,
            1.0f, 1.0, 10, 10, 10, 10, 10, 10),
    /**
     * The second active slot is null, so abilities() returns only the first active text, and the
     * passive is never chosen while an active exists.
     */
    GOBLIN("Goblin", 2.0,
            new String[]{
                    "Raça pequena, ágil e oportunista.",
                    "Compensa sua baixa força física com mobilidade extrema.",
                    "Especialistas em emboscadas e reposicionamento."
            },
            new String[]{
                    "Alta velocidade.",
                    "Alta destreza.",
                    "Pequeno tamanho dificulta ser atingido."
            },
            new String[]{
                    "Baixa vida.",
                    "Baixa força.",
                    "Defesa reduzida."
            },
            "Passo Ágil: a agilidade natural dos Goblins aumenta em 15% sua velocidade de movimento e concede 10% de chance de esquiva.",
            "Evasão Instintiva: realiza uma rápida evasão para trás, evitando perigos iminentes e recebendo um curto período de invulnerabilidade.",
            null,
            0.82f, 1.15, 7, 14, 8, 6, 12, 13),
    /**
     * The ability strings here are only stored text; nothing in this enum links a constant to
     * another race's abilities. The stats equal HUMANO's flat 10s, with a slightly smaller scale
     * and speed.
     */
    HIBRIDO("Híbrido", 3.0,
            new String[]{
                    "Resultado da união de duas linhagens.",
                    "Extremamente adaptável.",
                    "Carrega habilidades herdadas das raças escolhidas."
            },
            new String[]{
                    "Pode usar habilidades de duas linhagens.",
                    "Grande flexibilidade de build.",
                    "Combina características raciais."
            },
            new String[]{
                    "Também herda fraquezas.",
                    "Depende muito das raças escolhidas.",
                    "Não possui habilidades próprias."
            },
            "Eco de Linhagem: herda a habilidade passiva da linhagem primária.",
            "Linhagem Primária: utiliza a habilidade ativa da primeira linhagem escolhida.",
            "Linhagem Secundária: utiliza a habilidade ativa da segunda linhagem escolhida.",
            0.94f, 1.03, 10, 10, 10, 10, 10, 10),
    /**
     * Both active slots are filled, so abilities() returns the two texts joined as "first /
     * second".
     */
    VAMPIRO("Vampiro", 2.5,
            new String[]{
                    "Criatura das sombras alimentada por sangue.",
                    "Torna-se mais poderosa durante a noite.",
                    "Capaz de roubar vida dos inimigos."
            },
            new String[]{
                    "Roubo de vida.",
                    "Bônus noturnos.",
                    "Imunidade a fome e veneno."
            },
            new String[]{
                    "Queima sob a luz solar.",
                    "Vulnerável a fogo.",
                    "Vulnerável a magia sagrada."
            },
            "Sede de Sangue: não sente fome e recupera vida equivalente a 2% do dano real causado; alvos de treino não concedem cura.",
            "Distração Vampírica: invoca um enxame de morcegos ao redor do alvo por 5 segundos, causando cegueira até desaparecerem.",
            "Forma de Morcego: transforma-se temporariamente em um morcego, permitindo voo e grande mobilidade aérea.",
            1.0f, 1.1, 12, 10, 7, 8, 11, 12),
    DEMONIO("Demônio", 3.0,
            new String[]{
                    "Ser infernal movido por destruição.",
                    "Controla chamas e energia demoníaca.",
                    "Extremamente perigoso em combate direto."
            },
            new String[]{
                    "Imune a fogo.",
                    "Alto dano.",
                    "Grande resistência."
            },
            new String[]{
                    "Vulnerável a gelo.",
                    "Vulnerável a água.",
                    "Recebe mais dano sagrado."
            },
            "Aura Infernal: incendeia por 4 segundos quem o atacar e também qualquer alvo que for atingido por você.",
            "Fúria Demoníaca: libera sua natureza demoníaca, aumentando em 40% o dano causado e em 20% a velocidade de ataque.",
            null,
            1.05f, 1.05, 15, 8, 10, 12, 10, 5),
    /**
     * Only two disadvantage lines, so disadvantages() joins two items with one ", ".
     */
    CELESTIAL("Celestial", 3.0,
            new String[]{
                    "Entidade ligada à luz divina.",
                    "Protege aliados e combate criaturas malignas.",
                    "Possui forte capacidade de suporte."
            },
            new String[]{
                    "Regeneração constante.",
                    "Resistência a efeitos negativos.",
                    "Dano aumentado contra criaturas das trevas."
            },
            new String[]{
                    "Menor dano físico.",
                    "Seu brilho natural revela sua posição."
            },
            "Luz Divina: emite um brilho dourado, cura aliados próximos; animais são aliados até serem atacados e jogadores voltam a ser aliados após 10 minutos sem atacar você.",
            "Purificação: remove efeitos negativos de aliados e causa dano sagrado a mortos-vivos e criaturas das trevas.",
            null,
            1.0f, 1.0, 8, 8, 13, 9, 12, 10),
    ANAO("Anão", 2.0,
            new String[]{
                    "Guerreiro resistente das montanhas.",
                    "Especialista em combate defensivo e forja.",
                    "Difícil de derrubar."
            },
            new String[]{
                    "Muita vida.",
                    "Muita defesa.",
                    "Grande resistência."
            },
            new String[]{
                    "Movimento lento.",
                    "Menor alcance.",
                    "Pouca mobilidade."
            },
            "Pele de Pedra: sua pele endurecida concede 15% de resistência física adicional.",
            "Mestre da Forja: restaura até 300 de durabilidade de cada item danificado da armadura, hotbar, inventário principal e mão secundária.",
            "Fúria do Anão: desperta a determinação dos povos das montanhas, aumentando dano e resistência por 20 segundos.",
            0.85f, 0.9, 13, 6, 15, 14, 8, 4),
    /**
     * Tier 2.5 gives filledTierIcons() = 2 and hasHalfTierIcon() = true. This entry also has the
     * smallest scale (0.60) and the highest intelligence (23).
     */
    FADA("Fada", 2.5,
            new String[]{
                    "Ser mágico conectado à natureza.",
                    "Possui grande domínio sobre encantamentos.",
                    "Frágil, porém extremamente poderosa em magia."
            },
            new String[]{
                    "Voo permanente.",
                    "Grande inteligência.",
                    "Especialista em encantamentos."
            },
            new String[]{
                    "Pouca vida.",
                    "Pouca defesa.",
                    "Vulnerável a ferro."
            },
            "Asas Mágicas: concede voo permanente e aumenta em 10% a regeneração de mana.",
            "Pó de Fada: espalha pó encantado que cega inimigos próximos enquanto restaura a vitalidade dos aliados.",
            "Encantamento Natural: fortalece por 20 segundos aliados próximos com dano, mineração, resistência e sorte.",
            0.60f, 1.2, 4, 14, 5, 4, 10, 23),
    /**
     * The constant name differs from the displayed name "Elfo"; code that looks up races by name
     * must use the constant name, not displayName().
     */
    ELFOS("Elfo", 2.0,
            new String[]{
                    "Mestre da natureza e da precisão.",
                    "Especialista em arcos e magia natural.",
                    "Possui sentidos muito superiores."
            },
            new String[]{
                    "Alta precisão.",
                    "Visão aprimorada.",
                    "Grande destreza."
            },
            new String[]{
                    "Pouca força.",
                    "Pouca resistência física."
            },
            "Sentidos Élficos: seus sentidos aguçados concedem visão noturna e aumentam em 10% seu alcance.",
            "Flecha Precisa: o próximo disparo causa 50% de dano adicional e consome o efeito ao acertar.",
            "Camuflagem Natural: oculta completamente o corpo, partículas, armadura e itens segurados durante 20 segundos.",
            1.0f, 1.1, 7, 15, 8, 6, 10, 14),
    ORC("Orc", 2.5,
            new String[]{
                    "Guerreiro brutal movido pela batalha.",
                    "Especialista em combate corpo a corpo.",
                    "Torna-se mais forte quando ferido."
            },
            new String[]{
                    "Maior força racial.",
                    "Muita vida.",
                    "Grande dano."
            },
            new String[]{
                    "Pouca inteligência.",
                    "Vulnerável a magia.",
                    "Baixa mobilidade."
            },
            "Fúria de Guerra: quanto menor sua vida, maior se torna o dano causado em combate.",
            "Grito de Batalha: intimida inimigos próximos, reduzindo seu dano e sua velocidade temporariamente.",
            "Resistência Brutal: ignora a dor e reduz em 60% todo dano recebido durante 10 segundos.",
            1.1f, 0.95, 16, 6, 13, 11, 8, 6);

    private final String displayName;
    /**
     * The raw value is read only through tier(), which clamps it. The icon methods use that
     * clamped value too.
     */
    private final double tier;
    /**
     * These three arrays are copies held by this constant alone; each is copied again whenever it
     * is handed out.
     */
    private final String[] descriptionLines;
    private final String[] advantages;
    private final String[] disadvantages;
    /**
     * The three ability slots may be null; the has* methods treat null and whitespace-only text
     * the same.
     */
    private final String passiveAbility;
    private final String activeAbilityOne;
    private final String activeAbilityTwo;
    /**
     * Kept as a float while speedMultiplier is a double; the accessors keep those types.
     */
    private final float baseScale;
    private final double speedMultiplier;
    private final int strength;
    private final int dexterity;
    private final int health;
    private final int defense;
    private final int stamina;
    private final int intelligence;

    /**
     * The three arrays are cloned, so each must be non-null, or construction throws
     * NullPointerException. Every entry passes array literals, and only the ability strings may be
     * null.
     */
    PlayerRace(String displayName,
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
               int intelligence) {
        this.displayName = displayName;
        this.tier = tier;
        // Cloning here means a later change to the passed-in array cannot affect the stored lines.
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

    public String displayName() {
        return displayName;
    }

    /**
     * Limits the value to 0.0–5.0; for example, 7.0 would give 5.0 and -1.0 would give 0.0. Every
     * current entry lies between 1.0 and 3.0, so it passes unchanged.
     */
    public double tier() {
        return Math.max(0.0, Math.min(5.0, tier));
    }

    public String tierLabel() {
        return "";
    }

    public String titledDisplayName() {
        return displayName;
    }

    /**
     * Rounds the clamped tier down, so 2.5 gives 2 and 3.0 gives 3.
     */
    public int filledTierIcons() {
        return (int) Math.floor(tier());
    }

    /**
     * True only when the fraction above the whole icons is within 0.001 of 0.5. Tier 2.5 gives
     * 2.5-2-0.5 = 0, so true; tier 3.0 gives -0.5, so false. A tier such as 2.3 would show two
     * icons and no half icon.
     */
    public boolean hasHalfTierIcon() {
        return Math.abs(tier() - filledTierIcons() - 0.5) < 0.001;
    }


    /**
     * Joins the lines with single spaces into one paragraph; an empty array would give an empty
     * string.
     */
    public String description() {
        return String.join(" ", descriptionLines);
    }

    /**
     * Returns a new copy each call, so changing the result does not alter this constant.
     */
    public String[] descriptionLines() {
        return descriptionLines.clone();
    }

    public String[] advantagesLines() {
        return advantages.clone();
    }

    public String[] disadvantagesLines() {
        return disadvantages.clone();
    }

    /**
     * Joins with ", " for a one-line list; use advantagesLines() when each item needs its own
     * line.
     */
    public String advantages() {
        return String.join(", ", advantages);
    }

    public String disadvantages() {
        return String.join(", ", disadvantages);
    }

    public String passiveAbility() {
        return passiveAbility;
    }

    /**
     * A blank or whitespace-only string counts as no passive, the same as null.
     */
    public boolean hasPassiveAbility() {
        return passiveAbility != null && !passiveAbility.isBlank();
    }

    public String activeAbilityOne() {
        return activeAbilityOne;
    }

    public String activeAbilityTwo() {
        return activeAbilityTwo;
    }

    public boolean hasActiveAbilityOne() {
        return activeAbilityOne != null && !activeAbilityOne.isBlank();
    }

    public boolean hasActiveAbilityTwo() {
        return activeAbilityTwo != null && !activeAbilityTwo.isBlank();
    }

    /**
     * Picks the text in a fixed order: both actives if a second active exists, otherwise the first
     * active, otherwise the passive, otherwise a fixed fallback. The passive never appears
     * alongside an active, so Orc returns "Grito de Batalha… / Resistência Brutal…" without its
     * passive.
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

    public float baseScale() {
        return baseScale;
    }

    public double speedMultiplier() {
        return speedMultiplier;
    }

    public int strength() {
        return strength;
    }

    public int dexterity() {
        return dexterity;
    }

    public int health() {
        return health;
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
     * Returns the same field as intelligence(); both accessors always agree.
     */
    public int inteligence() {
        return intelligence;
    }

    /**
     * The labels always follow the same order and are separated by " | ". Humano gives "Força 10 |
     * Destreza 10 | Saúde 10 | Defesa 10 | Estamina 10 | Inteligência 10".
     */
    public String summaryLine() {
        return "Força " + strength + " | Destreza " + dexterity + " | Saúde " + health + " | Defesa " + defense + " | Estamina " + stamina + " | Inteligência " + intelligence;
    }
}
