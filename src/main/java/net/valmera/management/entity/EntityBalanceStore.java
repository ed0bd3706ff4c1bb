/*
 * Persists per-entity and per-dimension profiles as one pretty-printed JSON file, loaded lazily on
 * first access and held in memory afterwards. Every public method is synchronized on the class and
 * loads the data first. Each set or reset changes the in-memory maps, increments a revision
 * counter and rewrites the whole file at once. A file that cannot be parsed is renamed aside and
 * replaced by empty data.
 */
package net.valmera.management.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** JSON persistence. Corrupt data is moved aside to a backup file. */
public final class EntityBalanceStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(EntityBalanceStore.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("themod_entity_manager.json");
    /**
     * Null means not yet loaded. Once set, it is never reloaded from disk.
     */
    private static RootData data;

    private EntityBalanceStore() {}

    public static synchronized EntityProfile entity(String entityId) {
        ensureLoaded();
        // Returns the live stored profile, creating and storing an empty one if needed. Neither
        // the creation nor later edits to the returned object change the revision or trigger a
        // save until some setter or reset runs.
        return data.entities.computeIfAbsent(entityId, ignored -> new EntityProfile());
    }

    public static synchronized DimensionProfile dimension(String dimensionId) {
        ensureLoaded();
        return data.dimensions.computeIfAbsent(dimensionId, ignored -> new DimensionProfile());
    }

    public static synchronized void setEntity(String entityId, EntityProfile profile) {
        ensureLoaded();
        // A null profile is stored as a fresh empty one rather than as null, so entity() never
        // hands out null.
        data.entities.put(entityId, profile == null ? new EntityProfile() : profile);
        data.revision++;
        // The in-memory change and revision bump happen before save. If saving fails, the
        // IllegalStateException reaches the caller, but memory already holds the new state.
        save();
    }

    public static synchronized void resetEntity(String entityId) {
        ensureLoaded();
        data.entities.remove(entityId);
        data.revision++;
        save();
    }

    public static synchronized void setDimension(String dimensionId, DimensionProfile profile) {
        ensureLoaded();
        data.dimensions.put(dimensionId, profile == null ? new DimensionProfile() : profile);
        data.revision++;
        save();
    }

    public static synchronized void resetDimension(String dimensionId) {
        ensureLoaded();
        data.dimensions.remove(dimensionId);
        data.revision++;
        save();
    }

    public static synchronized long revision() {
        ensureLoaded();
        // New data starts at 1, and the value rises by one on each set or reset. Two reads that
        // differ mean a mutation happened between them.
        return data.revision;
    }

    private static void ensureLoaded() {
        if (data != null) return;
        if (Files.isRegularFile(FILE)) {
            try {
                RootData loaded = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), RootData.class);
                // Gson returns null for an empty file, which is treated like a missing file.
                data = loaded == null ? new RootData() : loaded;
            } catch (Exception exception) {
                LOGGER.error("Configuração de entidades inválida em {}. Um arquivo limpo será usado.", FILE, exception);
                backupBrokenFile();
                data = new RootData();
            }
        } else {
            data = new RootData();
        }
        // JSON may set either map to null explicitly, overriding the field initializers, so both
        // are restored here.
        if (data.entities == null) data.entities = new LinkedHashMap<>();
        if (data.dimensions == null) data.dimensions = new LinkedHashMap<>();
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            // Writing to a sibling temporary file and then moving it keeps a crash mid-write from
            // truncating the real file.
            Path temporary = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(data), StandardCharsets.UTF_8);
            try {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                // Falls back to a plain replacing move when the file system rejects an atomic
                // move.
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LOGGER.error("Não foi possível salvar {}", FILE, exception);
            throw new IllegalStateException("Não foi possível salvar " + FILE, exception);
        }
    }

    private static void backupBrokenFile() {
        if (!Files.isRegularFile(FILE)) return;
        // The millisecond suffix keeps repeated failures from overwriting earlier backups.
        Path backup = FILE.resolveSibling(FILE.getFileName() + ".broken-" + System.currentTimeMillis());
        try {
            Files.move(FILE, backup, StandardCopyOption.REPLACE_EXISTING);
            LOGGER.warn("Configuração inválida movida para {}", backup);
        } catch (IOException backupFailure) {
            // If the rename fails, the broken file stays in place and is overwritten by the next
            // successful save.
            LOGGER.warn("Não foi possível criar backup da configuração inválida {}", FILE, backupFailure);
        }
    }

    private static final class RootData {
        private Map<String, EntityProfile> entities = new LinkedHashMap<>();
        private Map<String, DimensionProfile> dimensions = new LinkedHashMap<>();
        private long revision = 1L;
    }

    public static final class EntityProfile {
        /**
         * Boxed Doubles default to null, unlike the rule strings, which default to empty.
         */
        public Double maxHealth, attackDamage, armor, armorToughness, movementSpeed, followRange, knockbackResistance;
        public Double power, maxPower;
        public String maxHealthRule = "", attackDamageRule = "", armorRule = "", armorToughnessRule = "";
        public String movementSpeedRule = "", followRangeRule = "", knockbackResistanceRule = "";
        public String attackSpeedRule = "", attackKnockbackRule = "", powerRule = "", maxPowerRule = "";
        public String customAttributes = "";
        public String mainHand = "", offHand = "", head = "", chest = "", legs = "", feet = "";
        public String effects = "";
    }

    public static final class DimensionProfile {
        /**
         * Every field starts at 1.0. A fresh profile, or one read from JSON lacking a field, holds
         * 1.0 there.
         */
        public double maxHealth = 1.0D, attackDamage = 1.0D, armor = 1.0D, armorToughness = 1.0D;
        public double movementSpeed = 1.0D, followRange = 1.0D, knockbackResistance = 1.0D, attackKnockback = 1.0D;
        public double entityRange = 1.0D;
    }
}
