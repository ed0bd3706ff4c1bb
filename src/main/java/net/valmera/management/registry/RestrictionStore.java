/*
 * Keeps per-item and per-block permission flags in two in-memory maps keyed by the registry id
 * string, backed by a properties file in the config directory. Every read or write first loads
 * that file once, lazily. A write replaces one entry, or drops it when it equals the all-true
 * default, and then rewrites the whole file. Ids with no entry resolve to the all-allowed default,
 * so the file only ever holds restrictions.
 */
package net.valmera.management.registry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RestrictionStore {
    private static final Logger LOGGER = LoggerFactory.getLogger(RestrictionStore.class);
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("themod-restrictions.properties");
    private static final Map<String, ItemPolicy> ITEM_POLICIES = new ConcurrentHashMap<>();
    private static final Map<String, BlockPolicy> BLOCK_POLICIES = new ConcurrentHashMap<>();
    /**
     * Set before the file is read, so a failed or partial load is not retried; later callers keep
     * whatever entries made it into the maps.
     */
    private static volatile boolean loaded;

    private RestrictionStore() {
    }

    /**
     * A null id or an id with no stored entry yields the all-allowed default rather than null.
     */
    public static ItemPolicy item(ResourceLocation id) {
        ensureLoaded();
        return id == null ? ItemPolicy.DEFAULT : ITEM_POLICIES.getOrDefault(id.toString(), ItemPolicy.DEFAULT);
    }

    public static BlockPolicy block(ResourceLocation id) {
        ensureLoaded();
        return id == null ? BlockPolicy.DEFAULT : BLOCK_POLICIES.getOrDefault(id.toString(), BlockPolicy.DEFAULT);
    }

    public static synchronized void setItem(ResourceLocation id, ItemPolicy policy) {
        if (id == null) return;
        ensureLoaded();
        ItemPolicy safePolicy = policy == null ? ItemPolicy.DEFAULT : policy;
        // Default policies are removed instead of stored; e.g. setting (true, true, true) for an
        // id deletes its "item.<id>" key on the following save.
        if (ItemPolicy.DEFAULT.equals(safePolicy)) ITEM_POLICIES.remove(id.toString());
        else ITEM_POLICIES.put(id.toString(), safePolicy);
        // Called while the class lock is held, so two setters never write the file at once; a
        // failed save is only logged and the map change stays in memory.
        save();
    }

    public static synchronized void setBlock(ResourceLocation id, BlockPolicy policy) {
        if (id == null) return;
        ensureLoaded();
        BlockPolicy safePolicy = policy == null ? BlockPolicy.DEFAULT : policy;
        if (BlockPolicy.DEFAULT.equals(safePolicy)) BLOCK_POLICIES.remove(id.toString());
        else BLOCK_POLICIES.put(id.toString(), safePolicy);
        save();
    }

    /**
     * Synchronized so only one thread reads the file; once the flag is set, later calls return at
     * once.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        // A missing file leaves both maps empty, so everything resolves to the defaults.
        if (!Files.isRegularFile(FILE)) return;
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(FILE)) {
            properties.load(input);
        } catch (IOException exception) {
            LOGGER.error("Não foi possível carregar as restrições de {}", FILE, exception);
            return;
        }
        // Keys without the "item." or "block." prefix are ignored; a RuntimeException while
        // parsing one entry only skips that key.
        for (String key : properties.stringPropertyNames()) {
            String value = properties.getProperty(key, "");
            try {
                if (key.startsWith("item.")) {
                    ITEM_POLICIES.put(key.substring("item.".length()), ItemPolicy.parse(value));
                } else if (key.startsWith("block.")) {
                    BLOCK_POLICIES.put(key.substring("block.".length()), BlockPolicy.parse(value));
                }
            } catch (RuntimeException exception) {
                LOGGER.warn("Entrada de restrição inválida ignorada: {}={}", key, value, exception);
            }
        }
    }

    private static void save() {
        Properties properties = new Properties();
        ITEM_POLICIES.forEach((id, policy) -> properties.setProperty("item." + id, policy.serialize()));
        BLOCK_POLICIES.forEach((id, policy) -> properties.setProperty("block." + id, policy.serialize()));
        // The properties are written to a sibling ".tmp" file and then moved over the target,
        // trying an atomic move first and falling back to a plain replacing move if that throws.
        Path temporary = FILE.resolveSibling(FILE.getFileName() + ".tmp");
        try {
            Files.createDirectories(FILE.getParent());
            try (OutputStream output = Files.newOutputStream(temporary)) {
                properties.store(output, "THEMOD item and block manager restrictions");
            }
            try {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicMoveFailure) {
                Files.move(temporary, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) {
            LOGGER.error("Não foi possível salvar as restrições em {}", FILE, exception);
            try {
                // On any failure the temporary file is removed so it is not left beside the real
                // one.
                Files.deleteIfExists(temporary);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Fields past the end of the array count as allowed; any present field other than "true"
     * (case-insensitive) counts as denied. E.g. "false" gives [false] and ItemPolicy(false, true,
     * true).
     */
    private static boolean value(String[] values, int index) {
        return index >= values.length || Boolean.parseBoolean(values[index]);
    }

    public record ItemPolicy(boolean rightClickAllowed, boolean attackAllowed, boolean placementAllowed) {
        public static final ItemPolicy DEFAULT = new ItemPolicy(true, true, true);

        private static ItemPolicy parse(String raw) {
            // The -1 limit keeps trailing empty fields, so "true,," yields three fields and the
            // two empty ones parse as false instead of defaulting to true.
            String[] values = raw == null ? new String[0] : raw.split(",", -1);
            return new ItemPolicy(value(values, 0), value(values, 1), value(values, 2));
        }

        /**
         * Field order here must match the index order used by parse.
         */
        private String serialize() {
            return rightClickAllowed + "," + attackAllowed + "," + placementAllowed;
        }
    }

    public record BlockPolicy(boolean placementAllowed, boolean breakAllowed, boolean dropsAllowed, boolean interactionAllowed) {
        public static final BlockPolicy DEFAULT = new BlockPolicy(true, true, true, true);

        private static BlockPolicy parse(String raw) {
            String[] values = raw == null ? new String[0] : raw.split(",", -1);
            return new BlockPolicy(value(values, 0), value(values, 1), value(values, 2), value(values, 3));
        }

        private String serialize() {
            return placementAllowed + "," + breakAllowed + "," + dropsAllowed + "," + interactionAllowed;
        }
    }
}
