package net.valmera.client;

import net.valmera.effect.ModEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

public final class RaceClientRenderHandler {

	private RaceClientRenderHandler() {}

	/**
	 * Cancels player model rendering for any player currently in Bat Form or
	 * Natural Camouflage (full invisibility).
	 */
	public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
		Player player = event.getEntity();
		// This checks every rendered player, not only the local one, so other hidden players also
		// vanish.
		if (isFullyHidden(player)) {
			event.setCanceled(true);
		}
	}

	/**
	 * Cancels first-person hand (item + arm) rendering when the local player
	 * is in Bat Form or Natural Camouflage.
	 */
	public static void onRenderHand(RenderHandEvent event) {
		// The local player is null when not in a world. isFullyHidden treats that as not hidden.
		Player player = Minecraft.getInstance().player;
		if (isFullyHidden(player)) {
			event.setCanceled(true);
		}
	}

	/**
	 * Cancels arm rendering when the player is fully hidden.
	 */
	public static void onRenderArm(RenderArmEvent event) {
		if (isFullyHidden(event.getPlayer())) {
			event.setCanceled(true);
		}
	}

	/**
	 * Either effect alone is enough to hide the player.
	 */
	private static boolean isFullyHidden(Player player) {
		return player != null
			&& (player.hasEffect(ModEffects.BAT_FORM)
				|| player.hasEffect(ModEffects.NATURAL_CAMOUFLAGE));
	}
}
