/*
 * Holds the two portal travel switches as one process-wide instance backed by a properties file in
 * the config directory. The file is read once, when the instance is created; if it is missing, it
 * is written with both switches true. Setters save only when a value actually changes. Both get
 * overloads ignore their argument, so every level and server shares the same rules.
 */
package net.valmera.portal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PortalGameRules {
	private static final Logger LOGGER = LoggerFactory.getLogger(PortalGameRules.class);
	private static final String FILE_NAME = "themod-portals.properties";
	private static final String CAN_TRAVEL_NETHER_KEY = "can_travel_nether";
	private static final String CAN_TRAVEL_END_KEY = "can_travel_end";
	private static final PortalGameRules INSTANCE = new PortalGameRules();

	private final Path filePath;
	/**
	 * The fields are volatile so that handlers on any thread see a setter's write. load and save
	 * are synchronized with each other, but the getters and setters are not.
	 */
	private volatile boolean canTravelNether = true;
	private volatile boolean canTravelEnd = true;

	private PortalGameRules() {
		this.filePath = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
		load();
	}

	public static PortalGameRules get(final ServerLevel level) {
		return INSTANCE;
	}

	public static PortalGameRules get(final MinecraftServer server) {
		return INSTANCE;
	}

	private synchronized void load() {
		if (!Files.isRegularFile(this.filePath)) {
			save();
			return;
		}

		final Properties properties = new Properties();
		try (final InputStream input = Files.newInputStream(this.filePath)) {
			properties.load(input);
			// A missing key defaults to true; any value other than "true" (ignoring case) parses
			// as false.
			this.canTravelNether = Boolean.parseBoolean(properties.getProperty(CAN_TRAVEL_NETHER_KEY, "true"));
			this.canTravelEnd = Boolean.parseBoolean(properties.getProperty(CAN_TRAVEL_END_KEY, "true"));
		} catch (final IOException exception) {
			// On a read error, both fields keep their earlier values, which are true at startup.
			LOGGER.error("Não foi possível carregar as regras de portal em {}", this.filePath, exception);
		}
	}

	private synchronized void save() {
		final Properties properties = new Properties();
		properties.setProperty(CAN_TRAVEL_NETHER_KEY, Boolean.toString(this.canTravelNether));
		properties.setProperty(CAN_TRAVEL_END_KEY, Boolean.toString(this.canTravelEnd));

		// Write to a temporary file first, then move it over the real file
		final Path temporary = this.filePath.resolveSibling(this.filePath.getFileName() + ".tmp");
		try {
			// Creates the config directory first in case it does not exist yet.
			Files.createDirectories(this.filePath.getParent());
			try (final OutputStream output = Files.newOutputStream(temporary)) {
				properties.store(output, "THEMOD portal rules");
			}
			// With an atomic move, a reader never sees a half-written file. If the filesystem
			// refuses the atomic move, a plain replacing move is used instead.
			try {
				Files.move(
						temporary,
						this.filePath,
						StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
			} catch (final IOException atomicMoveFailure) {
				Files.move(temporary, this.filePath, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (final IOException exception) {
			LOGGER.error("Não foi possível salvar as regras de portal em {}", this.filePath, exception);
		}
	}

	public boolean canTravelNether() {
		return this.canTravelNether;
	}

	public boolean canTravelEnd() {
		return this.canTravelEnd;
	}

	public void setCanTravelNether(final boolean canTravelNether) {
		// An unchanged value returns early, so repeated calls don't rewrite the file.
		if (this.canTravelNether == canTravelNether) {
			return;
		}
		this.canTravelNether = canTravelNether;
		save();
	}

	public void setCanTravelEnd(final boolean canTravelEnd) {
		if (this.canTravelEnd == canTravelEnd) {
			return;
		}
		this.canTravelEnd = canTravelEnd;
		save();
	}
}
