/*
 * Checks once per client run that the geo and animation files for every RpgMobType, plus fixed NPC
 * and gate assets, can be found on the classpath. It then logs one info line, or one error line
 * giving the count and the missing paths.
 */
package net.valmera.client.diagnostic;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.valmera.entity.monster.RpgMobType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientAssetDiagnostics {
	private static final Logger LOGGER = LoggerFactory.getLogger(ClientAssetDiagnostics.class);
	/**
	 * Read and written only inside the synchronized method, so concurrent first calls run the scan
	 * once.
	 */
	private static boolean checked;

	private ClientAssetDiagnostics() {
	}

	public static synchronized void checkCriticalAssets() {
		if (checked) return;
		// The flag is set before scanning, so a scan that throws partway is not retried.
		checked = true;
		List<String> missing = new ArrayList<>();
		for (RpgMobType type : RpgMobType.values()) {
			// For a type whose id is wolf, this checks assets/valmera/geo/entity/wolf.geo.json and
			// assets/valmera/animations/entity/wolf.animation.json.
			require("assets/valmera/geo/entity/" + type.id() + ".geo.json", missing);
			require("assets/valmera/animations/entity/" + type.id() + ".animation.json", missing);
		}
		require("assets/valmera/geo/entity/npc.geo.json", missing);
		require("assets/valmera/animations/entity/npc.animation.json", missing);
		require("assets/valmera/textures/entity/npc.png", missing);
		require("assets/valmera/geo/entity/gate_blue.geo.json", missing);
		require("assets/valmera/animations/entity/gate.animation.json", missing);
		if (missing.isEmpty()) {
			LOGGER.info("THEMOD client asset diagnostics: critical assets found.");
		} else {
			LOGGER.error("THEMOD client asset diagnostics found {} missing asset(s): {}", missing.size(), missing);
		}
	}

	private static void require(String path, List<String> missing) {
		// The class-loader lookup takes paths without a leading slash and returns null when no
		// resource matches. Only that null counts a path as missing.
		URL url = ClientAssetDiagnostics.class.getClassLoader().getResource(path);
		if (url == null) missing.add(path);
	}
}
