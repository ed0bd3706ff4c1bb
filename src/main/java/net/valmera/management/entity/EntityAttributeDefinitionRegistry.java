/*
 * Keeps a table of configurable mob stats, each loaded from its own JSON file in the config
 * directory and looked up by any of several normalized names. The first call to resolve or
 * definitions writes the built-in defaults if their files are absent, then reads every JSON file
 * in the directory into one alias map. That map holds each Definition under its id, its attribute
 * string, that attribute's path and each alias. resolve can also return an unconfigured registered
 * vanilla attribute, and attributeHolder turns a Definition into a registry holder.
 */
package net.valmera.management.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every supported stat is a JSON file on disk, including Minecraft defaults, holding
 * its command aliases, clamps and vanilla Attribute target.
 */
public final class EntityAttributeDefinitionRegistry {
    /**
     * GLOBAL_LIMIT is the outer bound that sanitize clamps both min and max to, so no configured
     * range can leave -100000 to 100000.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EntityAttributeDefinitionRegistry.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path DIRECTORY = FMLPaths.CONFIGDIR.get().resolve("valmera/entity_attributes");
    public static final double GLOBAL_LIMIT = 100000.0D;
    /**
     * The same Definition object appears under several keys, and insertion order follows file load
     * order. A key claimed by a later file replaces the earlier mapping.
     */
    private static final Map<String, Definition> BY_ALIAS = new LinkedHashMap<>();
    /**
     * Set before loading begins, so a failed load is not retried and the map keeps whatever was
     * read up to the failure.
     */
    private static boolean loaded;

    private EntityAttributeDefinitionRegistry() {}

    /**
     * Normalizes the key for the alias lookup, so "Max-Health" and "max health" both match
     * "max_health". On a miss, the raw trimmed text is tried as a registry id, and a fresh
     * uncached non-virtual Definition with range 0 to GLOBAL_LIMIT is built each time.
     */
    public static synchronized Definition resolve(String rawKey) {
        ensureLoaded();
        String key = normalize(rawKey);
        Definition definition = BY_ALIAS.get(key);
        if (definition != null) {
            return definition;
        }
        ResourceLocation id = ResourceLocation.tryParse(rawKey == null ? "" : rawKey.trim());
        if (id != null && BuiltInRegistries.ATTRIBUTE.containsKey(id)) {
            return new Definition(id.toString(), id.toString(), List.of(), 0.0D, GLOBAL_LIMIT, false);
        }
        return null;
    }

    public static synchronized List<Definition> definitions() {
        ensureLoaded();
        // distinct() is needed because one Definition is stored under several keys. Definition
        // does not override equals, so duplicates are removed by identity.
        return BY_ALIAS.values().stream().distinct().toList();
    }

    public static Holder<Attribute> attributeHolder(Definition definition) {
        // Virtual definitions such as dodge have an empty attribute. These, and ids that do not
        // parse or are not registered, all yield null rather than throwing.
        if (definition == null || definition.virtual || definition.attribute == null || definition.attribute.isBlank()) {
            return null;
        }
        ResourceLocation id = ResourceLocation.tryParse(definition.attribute);
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.ATTRIBUTE.getHolder(id).orElse(null);
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        // Called only from the synchronized public methods, so the flag check and the map writes
        // happen under the class lock.
        loaded = true;
        try {
            Files.createDirectories(DIRECTORY);
            writeDefaultsIfMissing();
            try (Stream<Path> stream = Files.list(DIRECTORY)) {
                // Sorting by path fixes the load order. When two files share an alias, the
                // alphabetically later file wins.
                stream.filter(path -> path.getFileName().toString().endsWith(".json"))
                        .sorted()
                        .forEach(EntityAttributeDefinitionRegistry::loadFile);
            }
        } catch (IOException exception) {
            LOGGER.error("Não foi possível carregar os atributos configuráveis de mobs em {}", DIRECTORY, exception);
        }
    }

    /**
     * Any exception is caught per file, so one malformed file is logged and skipped while the rest
     * still load.
     */
    private static void loadFile(Path path) {
        try {
            Definition definition = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), Definition.class);
            if (definition == null || definition.id == null || definition.id.isBlank()) {
                LOGGER.warn("Definição de atributo ignorada: {}", path);
                return;
            }
            // Gson builds the object through the no-arg constructor, which does not sanitize, so
            // clamping and id normalization must be done here.
            definition.sanitize();
            register(definition);
        } catch (Exception exception) {
            LOGGER.error("Definição de atributo inválida: {}", path, exception);
        }
    }

    private static void register(Definition definition) {
        // For "minecraft:armor_toughness" this registers "armor_toughness" from the id,
        // "minecraft:armor_toughness" from the attribute, and "armor_toughness" again from the
        // attribute's path, plus every non-blank alias.
        BY_ALIAS.put(normalize(definition.id), definition);
        if (definition.attribute != null && !definition.attribute.isBlank()) {
            BY_ALIAS.put(normalize(definition.attribute), definition);
            ResourceLocation id = ResourceLocation.tryParse(definition.attribute);
            if (id != null) BY_ALIAS.put(normalize(id.getPath()), definition);
        }
        for (String alias : definition.aliases) {
            if (alias != null && !alias.isBlank()) BY_ALIAS.put(normalize(alias), definition);
        }
    }

    private static void writeDefaultsIfMissing() throws IOException {
        List<Definition> defaults = List.of(
                def("max_health", "minecraft:max_health", List.of("health", "vida", "vida_maxima", "maxhealth"), 0.1D, GLOBAL_LIMIT),
                def("attack_damage", "minecraft:attack_damage", List.of("damage", "dano", "attackdamage"), 0.0D, GLOBAL_LIMIT),
                def("armor", "minecraft:armor", List.of("defense", "defesa", "armadura"), 0.0D, GLOBAL_LIMIT),
                def("armor_toughness", "minecraft:armor_toughness", List.of("toughness", "resistencia_armadura"), 0.0D, GLOBAL_LIMIT),
                def("movement_speed", "minecraft:movement_speed", List.of("speed", "velocidade", "movespeed"), 0.0001D, GLOBAL_LIMIT),
                def("follow_range", "minecraft:follow_range", List.of("range", "alcance", "followrange"), 0.0D, GLOBAL_LIMIT),
                def("knockback_resistance", "minecraft:knockback_resistance", List.of("knockback_res", "knouckback_res", "kb_res", "resistencia_knockback"), 0.0D, GLOBAL_LIMIT),
                def("attack_speed", "minecraft:attack_speed", List.of("attackspeed", "velocidade_ataque"), 0.0D, GLOBAL_LIMIT),
                def("attack_knockback", "minecraft:attack_knockback", List.of("knockback", "knouckback", "kb", "repulsao"), 0.0D, GLOBAL_LIMIT),
                new Definition("dodge", "", List.of("esquiva", "evade", "evasion"), 0.0D, 100.0D, true)
        );
        // Only absent files are written, so edits an operator made to an existing default file
        // survive restarts.
        for (Definition definition : defaults) {
            Path file = DIRECTORY.resolve(definition.id + ".json");
            if (!Files.exists(file)) {
                Files.writeString(file, GSON.toJson(definition), StandardCharsets.UTF_8);
            }
        }
    }

    private static Definition def(String id, String attribute, List<String> aliases, double min, double max) {
        return new Definition(id, attribute, aliases, min, max, false);
    }

    private static String normalize(String value) {
        // A null value becomes the empty key. For example, " Vida Maxima " becomes "vida_maxima".
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
    }

    /**
     * Fields are public and mutable so Gson can read and write them directly. Missing JSON fields
     * keep the initializers below.
     */
    public static final class Definition {
        public String id;
        public String attribute;
        public List<String> aliases = new ArrayList<>();
        public double min = 0.0D;
        public double max = GLOBAL_LIMIT;
        /** Virtual definitions have no vanilla attribute holder (for example dodge). */
        public boolean virtual;

        public Definition() {}

        public Definition(String id, String attribute, List<String> aliases, double min, double max, boolean virtual) {
            this.id = id;
            this.attribute = attribute;
            // The aliases are copied into a new ArrayList, so the caller's list, such as an
            // immutable List.of, is never shared or mutated.
            this.aliases = aliases == null ? new ArrayList<>() : new ArrayList<>(aliases);
            this.min = min;
            this.max = max;
            this.virtual = virtual;
            sanitize();
        }

        private void sanitize() {
            this.id = normalize(this.id);
            this.attribute = this.attribute == null ? "" : this.attribute.trim();
            this.aliases = this.aliases == null ? new ArrayList<>() : new ArrayList<>(this.aliases);
            // min is clamped into plus or minus GLOBAL_LIMIT, and a NaN or infinite value becomes
            // 0. max is then kept between min and GLOBAL_LIMIT. For example, min 5 and max 2 gives
            // max 5, and an infinite max gives 100000.
            this.min = Double.isFinite(this.min) ? Math.max(-GLOBAL_LIMIT, Math.min(GLOBAL_LIMIT, this.min)) : 0.0D;
            this.max = Double.isFinite(this.max) ? Math.max(this.min, Math.min(GLOBAL_LIMIT, this.max)) : GLOBAL_LIMIT;
        }
    }
}
