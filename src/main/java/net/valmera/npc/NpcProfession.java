/*
 * Defines the NPC professions. Each one carries a Portuguese display name, base stats, an
 * inclusive age range, an experience bias, default hand and off-hand item ids (empty when none)
 * and a set of story lines. The preset generator reads these per-profession values, and parse maps
 * free text to a constant, ignoring accents, case and punctuation, and falls back to ALDEAO.
 */
package net.valmera.npc;

import java.text.Normalizer;
import java.util.Locale;

public enum NpcProfession {
    /**
     * Arguments in order are display name, base stats, minimum age, maximum age, experience bias,
     * hand item, off-hand item and stories.
     */
    ALDEAO("Aldeão", new NpcStats(7, 8, 10, 8, 10, 7), 18, 72, -8, "", "", new String[]{
            "vive de tarefas simples e conhece a rotina da vila",
            "aprendeu vários ofícios observando os moradores",
            "é conhecido por ajudar em trabalhos cotidianos"
    }),
    GUARDA("Guarda", new NpcStats(12, 9, 14, 14, 13, 7), 20, 55, 4, "minecraft:iron_sword", "minecraft:shield", new String[]{
            "protege as entradas da vila e conhece as rotas de patrulha",
            "já conteve invasões e confusões locais",
            "leva a segurança dos moradores muito a sério"
    }),
    FERREIRO("Ferreiro", new NpcStats(14, 8, 13, 11, 15, 10), 24, 68, 10, "minecraft:iron_pickaxe", "", new String[]{
            "domina ligas metálicas e técnicas de forja pouco comuns",
            "passou anos aperfeiçoando armas e ferramentas",
            "reconhece a qualidade de um metal com poucos golpes"
    }),
    GUERREIRO("Guerreiro", new NpcStats(16, 11, 15, 13, 15, 6), 19, 52, 5, "minecraft:iron_axe", "minecraft:shield", new String[]{
            "sobreviveu a diversos confrontos nas fronteiras",
            "treina diariamente para manter o corpo preparado",
            "prefere resolver ameaças em combate direto"
    }),
    ESPADACHIM("Espadachim", new NpcStats(15, 16, 12, 10, 14, 8), 18, 50, 6, "minecraft:iron_sword", "", new String[]{
            "aperfeiçoa cortes rápidos e movimentos precisos",
            "estuda distância, postura e tempo de reação",
            "vence pela técnica antes de depender apenas da força"
    }),
    MERCADOR("Mercador", new NpcStats(6, 10, 9, 7, 9, 15), 22, 70, 3, "minecraft:emerald", "", new String[]{
            "conhece rotas comerciais e preços de várias regiões",
            "sabe reconhecer uma oportunidade antes dos concorrentes",
            "mantém contatos em vilas e cidades distantes"
    }),
    MAGO("Mago", new NpcStats(5, 9, 8, 6, 9, 18), 20, 90, 7, "minecraft:blaze_rod", "minecraft:book", new String[]{
            "dedicou anos ao estudo de energia e símbolos arcanos",
            "guarda anotações sobre fenômenos mágicos incomuns",
            "prefere compreender uma ameaça antes de enfrentá-la"
    }),
    COZINHEIRO("Cozinheiro", new NpcStats(8, 11, 11, 8, 13, 10), 18, 65, 0, "minecraft:wooden_sword", "minecraft:bowl", new String[]{
            "transforma ingredientes comuns em refeições memoráveis",
            "trabalha com rapidez mesmo sob muita pressão",
            "conhece receitas de viajantes de várias regiões"
    });

    private final String displayName;
    private final NpcStats baseStats;
    private final int minimumAge;
    private final int maximumAge;
    /**
     * Added to the generator's experience roll: ALDEAO's -8 pulls toward lower tiers, and
     * FERREIRO's +10 pushes higher.
     */
    private final int experienceBias;
    private final String handItem;
    private final String offHandItem;
    private final String[] stories;

    NpcProfession(String displayName, NpcStats baseStats, int minimumAge, int maximumAge, int experienceBias, String handItem, String offHandItem, String[] stories) {
        this.displayName = displayName;
        this.baseStats = baseStats;
        this.minimumAge = minimumAge;
        this.maximumAge = maximumAge;
        this.experienceBias = experienceBias;
        this.handItem = handItem;
        this.offHandItem = offHandItem;
        // The array is copied in, and stories() hands out another copy, so no caller can change a
        // constant's shared story list.
        this.stories = stories.clone();
    }

    public String displayName() { return displayName; }
    public NpcStats baseStats() { return baseStats; }
    public int minimumAge() { return minimumAge; }
    public int maximumAge() { return maximumAge; }
    public int experienceBias() { return experienceBias; }
    public String handItem() { return handItem; }
    public String offHandItem() { return offHandItem; }
    public String[] stories() { return stories.clone(); }

    /**
     * Matches either the constant name or the display name after normalizing, so "aldeão",
     * "ALDEAO" and "Al-deao" all give ALDEAO. Blank or unknown text also gives ALDEAO, which
     * callers cannot tell apart from a real match.
     */
    public static NpcProfession parse(String raw) {
        if (raw == null || raw.isBlank()) return ALDEAO;
        String clean = normalize(raw);
        for (NpcProfession value : values()) {
            if (normalize(value.name()).equals(clean) || normalize(value.displayName).equals(clean)) return value;
        }
        return ALDEAO;
    }

    /**
     * Unlike the underscore slugs, this deletes every non-alphanumeric character, so "Espada chim"
     * still matches ESPADACHIM.
     */
    private static String normalize(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]", "");
    }
}
