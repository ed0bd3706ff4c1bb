/*
 * Client-side handlers for server-to-client payloads, each deferring its work to the client main
 * thread with enqueueWork. Sync packets go straight into static client-state holders (profile,
 * stamina, quest journal, scanner). Open packets check that a player exists, then replace the
 * current screen. The rebirth flow chains selection screens through callbacks and sends its result
 * back as a text-encoded ProfileRebirthPacket. Profile data read here comes from
 * ProfileClientState, so it reflects whatever profile sync arrived last.
 */
package net.valmera.client;

import net.valmera.abilities.playerclass.PlayerClassType;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.profile.LineageSelectionScreen;
import net.valmera.client.profile.PlayerProfileScreen;
import net.valmera.client.profile.ProfileClientState;
import net.valmera.client.profile.QuestJournalClientState;
import net.valmera.client.profile.StaminaClientState;
import net.valmera.client.screen.classselect.ClassSelectionScreen;
import net.valmera.client.screen.management.block.BlockManagerScreen;
import net.valmera.client.screen.management.entity.DimensionManagerScreen;
import net.valmera.client.screen.management.entity.MobEntityEditorScreen;
import net.valmera.client.screen.management.entity.MobManagerScreen;
import net.valmera.client.screen.management.item.ItemManagerScreen;
import net.valmera.client.screen.management.registry.RegistryManagerScreen;
import net.valmera.client.screen.npc.NpcDialogueScreen;
import net.valmera.client.screen.race.RaceSelectionScreen;
import net.valmera.client.state.npc.NpcDialogClientState;
import net.valmera.entity.NpcEntity;
import net.valmera.network.ModNetwork;
import net.valmera.network.PlayerStaminaSyncPayload;
import net.valmera.network.packet.fakename.FakeNamePacket;
import net.valmera.network.packet.management.block.BlockManagerOpenPacket;
import net.valmera.network.packet.management.entity.DimensionManagerOpenPacket;
import net.valmera.network.packet.management.entity.MobManagerOpenPacket;
import net.valmera.network.packet.management.item.ItemManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerOpenPacket;
import net.valmera.network.packet.profile.OpenProfileEditScreenPacket;
import net.valmera.network.packet.profile.OpenRebirthScreenPacket;
import net.valmera.network.packet.profile.PlayerProfileSyncPacket;
import net.valmera.network.packet.profile.PlayerStaminaSyncPacket;
import net.valmera.network.packet.profile.ProfileRebirthPacket;
import net.valmera.network.packet.profile.QuestJournalSyncPacket;
import net.valmera.network.packet.scanner.ScannerTargetSyncPacket;
import net.valmera.npc.OpenNpcDialogPacket;
import net.valmera.npc.OpenNpcEditScreenPacket;
import net.valmera.scanner.ScannerClientState;
import net.valmera.server.fakename.FakeNameService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadHandlers {
	private ClientPayloadHandlers() {
	}

	/**
	 * Applies a fake-name operation to a player entity known to the client level, then updates
	 * that player's tab-list entry. Operation 0 shows the fake name, and any other value restores
	 * the game-profile name. If the level, entity, local connection or tab-list entry is missing,
	 * it stops at that point. Any earlier step has already run.
	 */
	public static void handleFakeName(FakeNamePacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.level == null) return;

			// The id is a client-level entity id, so a player outside the client's loaded entities
			// is skipped without error.
			Entity entity = minecraft.level.getEntity(packet.entityId());
			if (!(entity instanceof Player target)) return;

			FakeNameService.performFakeNameOperation(target, packet.fakename(), packet.operation());

			LocalPlayer localPlayer = minecraft.player;
			if (localPlayer == null || localPlayer.connection == null) return;
			// Tab-list entries are keyed by profile UUID, not by entity id.
			PlayerInfo info = localPlayer.connection.getPlayerInfo(target.getGameProfile().getId());
			if (info == null) return;

			if (packet.operation() == 0) {
				info.setTabListDisplayName(Component.literal(packet.fakename()));
			} else {
				info.setTabListDisplayName(Component.literal(target.getGameProfile().getName()));
			}
		});
	}

	public static void handleProfileSync(PlayerProfileSyncPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> ProfileClientState.updateFromServer(packet));
	}

	public static void handleStaminaSync(PlayerStaminaSyncPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> StaminaClientState.updateFromServer(packet));
	}

	/**
	 * Routes the older PlayerStaminaSyncPayload type into the same stamina state as the newer
	 * packet, so both wire formats update one value.
	 */
	public static void handleLegacyStaminaSync(PlayerStaminaSyncPayload packet, IPayloadContext context) {
		context.enqueueWork(() -> StaminaClientState.updateFromServer(packet));
	}

	public static void handleQuestJournalSync(QuestJournalSyncPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> QuestJournalClientState.update(packet));
	}

	public static void handleOpenProfileEdit(OpenProfileEditScreenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			// A packet with open false does nothing; it does not close a screen already shown.
			if (!packet.open()) return;

			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player == null) return;

			minecraft.setScreen(new PlayerProfileScreen(packet.setupMode()));
		});
	}

	/**
	 * Shows a class picker when screenType equals "class" in any letter case, and a race picker
	 * for any other value. The current profile's class, schools and race preselect the pickers.
	 */
	public static void handleOpenRebirthScreen(OpenRebirthScreenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player == null) return;
			PlayerProfileData data = ProfileClientState.getCurrentProfile();
			if ("class".equalsIgnoreCase(packet.screenType())) {
				minecraft.setScreen(new ClassSelectionScreen(null, data.characterClass(), data.mageSchoolOne(), data.mageSchoolTwo(), (chosen, one, two) -> {
					// For example, choosing MAGO with schools A and B sends "class:<MAGO display
					// name>|A|B". Other classes send only "class:<display name>".
					String payload = "class:" + chosen.displayName();
					if (chosen == PlayerClassType.MAGO) payload += "|" + one + "|" + two;
					sendRebirthAction(minecraft, payload);
				}));
				return;
			}
			minecraft.setScreen(new RaceSelectionScreen(null, data.race(), race -> {
				// A non-hybrid race sends "race:" plus the enum name. HIBRIDO opens lineage step 1
				// and then step 2, preselected from the profile's effective hybrid races. It sends
				// "race:HIBRIDO|FIRST|SECOND" only after both are chosen.
				if (race != PlayerRace.HIBRIDO) {
					sendRebirthAction(minecraft, "race:" + race.name());
					return;
				}
				minecraft.setScreen(new LineageSelectionScreen(null, 1, data.effectiveHybridPrimaryRace(), first ->
					minecraft.setScreen(new LineageSelectionScreen(null, 2, data.effectiveHybridSecondaryRace(), second ->
						sendRebirthAction(minecraft, "race:HIBRIDO|" + first.name() + "|" + second.name()))) ));
			}));
		});
	}

	/**
	 * Sends the encoded rebirth choice to the server and closes the screen. With no connection it
	 * returns early, leaving the current screen open.
	 */
	private static void sendRebirthAction(Minecraft minecraft, String value) {
		if (minecraft.getConnection() == null) return;
		minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new ProfileRebirthPacket(value)));
		minecraft.setScreen(null);
	}

	/**
	 * Does not open an editor locally. It confirms that the id resolves to an NpcEntity in the
	 * client level, then asks the server for editor data by the NPC's UUID.
	 */
	public static void handleOpenNpcEditor(OpenNpcEditScreenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player == null || minecraft.level == null) return;

			Entity entity = minecraft.level.getEntity(packet.entityId());
			if (!(entity instanceof NpcEntity npc)) return;

			ModNetwork.sendOpenNpcEditorRequest(npc.getUUID());
		});
	}

	public static void handleOpenNpcDialog(OpenNpcDialogPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player == null || minecraft.level == null) return;
			// Stores the dialog state before creating the screen, so the screen finds the dialog
			// already set when it is built.
			NpcDialogClientState.open(new NpcDialogClientState.Dialog(packet.entityId(), packet.npcName(), packet.text()));
			minecraft.setScreen(new NpcDialogueScreen(packet));
		});
	}

	public static void handleScannerTargetSync(ScannerTargetSyncPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> ScannerClientState.update(packet));
	}

	public static void handleMobManagerOpen(MobManagerOpenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player == null) return;
			// The check is exact and case-sensitive. Only "EDIT" opens the single-mob editor, and
			// any other mode, including null, opens the mob list.
			if ("EDIT".equals(packet.mode())) {
				minecraft.setScreen(new MobEntityEditorScreen(packet.payload()));
			} else {
				minecraft.setScreen(new MobManagerScreen(packet.payload()));
			}
		});
	}

	public static void handleDimensionManagerOpen(DimensionManagerOpenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player != null) minecraft.setScreen(new DimensionManagerScreen(packet));
		});
	}

	public static void handleBlockManagerOpen(BlockManagerOpenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player != null) minecraft.setScreen(new BlockManagerScreen(packet));
		});
	}

	public static void handleRegistryManagerOpen(RegistryManagerOpenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			// Only the packet's kind is passed, not the whole packet as the other manager screens
			// receive.
			if (minecraft.player != null) minecraft.setScreen(new RegistryManagerScreen(packet.kind()));
		});
	}

	public static void handleItemManagerOpen(ItemManagerOpenPacket packet, IPayloadContext context) {
		context.enqueueWork(() -> {
			Minecraft minecraft = Minecraft.getInstance();
			if (minecraft.player != null) minecraft.setScreen(new ItemManagerScreen(packet));
		});
	}
}
