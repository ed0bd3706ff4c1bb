/*
 * Builds a random NPC preset from partial input. Missing fields, or identity fields when
 * randomizing is requested, are filled from one Random. Stats start from the profession's base
 * stats, are shifted by personality, experience tier and a small random jitter, and everything is
 * packed into an immutable Result. Every value is drawn from that same Random in a fixed order, so
 * reordering the calls below changes what a seeded Random produces.
 */
package net.valmera.npc;

import java.text.Normalizer;
import java.util.Locale;
import java.util.Random;

public final class NpcPresetGenerator {
    private static final String[] MALE_NAMES = {
            "Gerrad", "Borin", "Kael", "Darian", "Rufus", "Tomas", "Aldren", "Marek", "Ivo", "Nilo"
    };
    private static final String[] FEMALE_NAMES = {
            "Mira", "Elena", "Lyra", "Nara", "Helena", "Tessa", "Iris", "Maela", "Rina", "Lina"
    };
    private static final String[] NEUTRAL_NAMES = {
            "Ari", "Nox", "Eli", "Sol", "Vale", "Rune", "Lume", "Ash", "Nim", "Orin"
    };

    private NpcPresetGenerator() {}

    /**
     * A null Random is replaced by an unseeded one, and a null profession becomes ALDEAO.
     * randomizeIdentity forces a new gender, name and age, but it keeps the profession and
     * personality when they are given.
     */
    public static Result generate(String currentName, NpcProfession requestedProfession, NpcPersonality requestedPersonality, NpcGender requestedGender, int currentAge, NpcEquipment currentEquipment, boolean randomizeIdentity, Random rawRandom) {
        Random random = rawRandom == null ? new Random() : rawRandom;
        NpcProfession profession = requestedProfession == null ? NpcProfession.ALDEAO : requestedProfession;
        NpcPersonality personality = requestedPersonality == null ? randomEnum(NpcPersonality.values(), random) : requestedPersonality;
        // Gender is settled before the name, because randomName picks its list by gender.
        NpcGender gender = requestedGender == null || randomizeIdentity ? randomEnum(NpcGender.values(), random) : requestedGender;

        String name = currentName == null ? "" : currentName.trim();
        if (name.isBlank() || randomizeIdentity) {
            name = randomName(gender, random);
        }

        int age = currentAge;
        if (age <= 0 || randomizeIdentity) {
            // Gives an inclusive age range per profession: for GUARDA, randomBetween(20, 55) is 20
            // + nextInt(36), so 20..55.
            age = randomBetween(profession.minimumAge(), profession.maximumAge(), random);
        }

        // A raw roll of 10..82 is shifted by both biases and clamped to 0..100. For example,
        // ALDEAO (-8) with a roll of 10 and a personality bias of 0 gives 2, which is APRENDIZ
        // with bonus -2.
        int experienceScore = clamp(randomBetween(10, 82, random) + profession.experienceBias() + personality.experienceBias(), 0, 100);
        Experience experience = Experience.fromScore(experienceScore);

        NpcStats baseStats = profession.baseStats();
        // Each stat is base + personality modifier + tier bonus + jitter of -2..2, clamped to
        // 1..100. For example, GUARDA strength 12 with modifier 0, EXPERIENTE (+1) and jitter -2
        // gives 11.
        int strength = varied(baseStats.strength(), personality.strengthModifier(), experience.bonus, random);
        int dexterity = varied(baseStats.dexterity(), personality.dexterityModifier(), experience.bonus, random);
        int health = varied(baseStats.health(), personality.healthModifier(), experience.bonus, random);
        int defense = varied(baseStats.defense(), personality.defenseModifier(), experience.bonus, random);
        int stamina = varied(baseStats.stamina(), personality.staminaModifier(), experience.bonus, random);
        int intelligence = varied(baseStats.intelligence(), personality.intelligenceModifier(), experience.bonus, random);

        // These pairing tweaks run after varied's clamp, so they adjust the already-bounded
        // values.
        if (profession == NpcProfession.FERREIRO && personality == NpcPersonality.CONFIANTE) {
            strength++;
            stamina++;
            intelligence++;
        }
        if (profession == NpcProfession.ESPADACHIM && personality == NpcPersonality.MEDROSO) {
            dexterity += 2;
            // Sets a strength floor of 11 for this pairing, whatever the roll produced.
            strength = Math.max(11, strength);
            defense--;
        }

        NpcStats stats = new NpcStats(strength, dexterity, health, defense, stamina, intelligence);
        // Armor slots are always kept. Hand and off-hand take the profession's defaults only when
        // blank, and those defaults may themselves be empty, as with ALDEAO.
        NpcEquipment previous = currentEquipment == null ? NpcEquipment.EMPTY : currentEquipment;
        NpcEquipment equipment = new NpcEquipment(
                previous.head(),
                previous.body(),
                previous.legs(),
                previous.feet(),
                previous.hand().isBlank() ? profession.handItem() : previous.hand(),
                previous.offHand().isBlank() ? profession.offHandItem() : previous.offHand()
        );

        String archetype = profession.displayName() + " " + personality.descriptor();
        String[] stories = profession.stories();
        String story = stories[random.nextInt(stories.length)];
        // Yields a Portuguese sentence built from the final name, the lowercased archetype and
        // tier label, one random story and the personality line.
        String biography = name + " é " + archetype.toLowerCase(Locale.ROOT)
                + " de nível " + experience.label.toLowerCase(Locale.ROOT) + "; "
                + story + ". " + personality.biographyLine();

        // An unsigned int in base 36 has one to seven digits, since 36^6 < 2^32 < 36^7, so only
        // the longest values are cut to six characters. Small values stay short, e.g. 35 gives
        // "Z".
        String variantSeed = Integer.toUnsignedString(random.nextInt(), 36).toUpperCase(Locale.ROOT);
        if (variantSeed.length() > 6) variantSeed = variantSeed.substring(0, 6);

        // The id is derived from the final name, so a randomized name also changes the id.
        return new Result(name, createInternalId(name, profession.displayName()), profession, personality, gender,
                age, archetype, experience.label, variantSeed, biography, stats, equipment);
    }

    /**
     * Slugs both parts, returns the other part alone when one is blank, and otherwise joins them
     * and cuts the result to 64 characters. For example, "Mira" and "Aldeão" give "mira_aldeao",
     * and two blank inputs give "".
     */
    public static String createInternalId(String name, String professionName) {
        String cleanName = slug(name);
        String cleanProfession = slug(professionName);
        if (cleanName.isBlank()) return cleanProfession;
        if (cleanProfession.isBlank()) return cleanName;
        return limit(cleanName + "_" + cleanProfession, 64);
    }

    /**
     * Decomposes accents and drops the marks, lowercases, collapses each run of other characters
     * into one underscore and trims edge underscores. For example, "  João  da Silva!" gives
     * "joao_da_silva".
     */
    private static String slug(String value) {
        if (value == null) return "";
        return Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
    }

    private static String limit(String value, int max) {
        return value.length() <= max ? value : value.substring(0, max);
    }

    private static int varied(int base, int personalityModifier, int experienceBonus, Random random) {
        return clamp(base + personalityModifier + experienceBonus + randomBetween(-2, 2, random), 1, 100);
    }

    private static String randomName(NpcGender gender, Random random) {
        // The switch expression has no default, so a new NpcGender constant fails to compile until
        // it is mapped here.
        String[] names = switch (gender) {
            case MASCULINO -> MALE_NAMES;
            case FEMININO -> FEMALE_NAMES;
            case ASSEXUADO, OUTRO -> NEUTRAL_NAMES;
        };
        return names[random.nextInt(names.length)];
    }

    private static int randomBetween(int minimum, int maximum, Random random) {
        // Both bounds are inclusive. When maximum < minimum, the bound becomes 1 and minimum is
        // returned.
        return minimum + random.nextInt(Math.max(1, maximum - minimum + 1));
    }

    private static <T> T randomEnum(T[] values, Random random) {
        return values[random.nextInt(values.length)];
    }

    private static int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }

    /**
     * Tiers are chosen by exclusive upper score bounds in declaration order: under 18 APRENDIZ,
     * 18-37 INICIANTE, 38-67 EXPERIENTE, 68-87 VETERANO, 88-100 MESTRE. Reordering the constants
     * breaks fromScore.
     */
    private enum Experience {
        APRENDIZ("Aprendiz", -2, 18),
        INICIANTE("Iniciante", -1, 38),
        EXPERIENTE("Experiente", 1, 68),
        VETERANO("Veterano", 2, 88),
        MESTRE("Mestre", 3, 101);

        private final String label;
        private final int bonus;
        private final int maximumExclusive;

        Experience(String label, int bonus, int maximumExclusive) {
            this.label = label;
            this.bonus = bonus;
            this.maximumExclusive = maximumExclusive;
        }

        private static Experience fromScore(int score) {
            for (Experience value : values()) {
                if (score < value.maximumExclusive) return value;
            }
            // Reached only for scores of 101 or more, which generate's clamp to 100 rules out.
            return MESTRE;
        }
    }

    /**
     * The experience component holds the tier's label text, not a score.
     */
    public record Result(String name, String internalId, NpcProfession profession, NpcPersonality personality, NpcGender gender, int age, String archetype, String experience, String variantSeed, String biography, NpcStats stats, NpcEquipment equipment) {}
}
