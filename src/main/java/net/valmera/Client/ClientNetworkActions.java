/*
 * Client-side handlers for server payloads. Five of them build a screen from the payload and pass
 * it to Minecraft.setScreen, replacing any screen shown. The other three push stamina values into
 * StaminaClientState, apply a fake-name operation to a player in the loaded level, or start the
 * portal effect.
 */
package net.valmera.Client;

import net.valmera.Client.screen.GuardWarningScreen;
import net.valmera.Client.screen.NpcDialogueScreen;
import net.valmera.Client.screen.NpcEditorScreen;
import net.valmera.Client.screen.PlayerProfileScreen;
import net.valmera.Client.screen.VaultOwnerScreen;
import net.valmera.fakename.FakeNameService;
import net.valmera.network.FakeNamePayload;
import net.valmera.network.OpenGuardWarningPayload;
import net.valmera.network.OpenNpcDialoguePayload;
import net.valmera.network.OpenNpcEditorPayload;
import net.valmera.network.OpenPlayerProfilePayload;
import net.valmera.network.OpenVaultBindPayload;
import net.valmera.network.PlayerStaminaSyncPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class ClientNetworkActions {
    private ClientNetworkActions() {}

    public static void openNpcEditor(OpenNpcEditorPayload payload) {
        // Fields are passed positionally in the order the NpcEditorScreen constructor takes them,
        // so adding or reordering a payload field means changing both together.
        Minecraft.getInstance().setScreen(new NpcEditorScreen(
                payload.entityUuid(), payload.name(), payload.canWalk(), payload.statsEnabled(),
                payload.canTalk(), payload.looksAtPlayers(), payload.gravityEnabled(),
                payload.intangible(), payload.immortal(), payload.collisionEnabled(),
                payload.canOpenDoors(), payload.hideArmor(), payload.nameVisible(),
                payload.profession(), payload.professionOverride(), payload.textureUrl(),
                payload.scale(), payload.poseMode(), payload.faction(), payload.aiProfile(),
                payload.alertRange(), payload.patrolRadius(), payload.mana(),
                payload.npcEntityId(), payload.dialogues(), payload.quests()));
    }

    public static void openNpcDialogue(OpenNpcDialoguePayload payload) {
        Minecraft.getInstance().setScreen(new NpcDialogueScreen(payload));
    }

    public static void openGuardWarning(OpenGuardWarningPayload payload) {
        Minecraft.getInstance().setScreen(new GuardWarningScreen(payload));
    }

    public static void openPlayerProfile(OpenPlayerProfilePayload payload) {
        Minecraft.getInstance().setScreen(new PlayerProfileScreen(payload.profile()));
    }

    public static void updateStamina(PlayerStaminaSyncPayload payload) {
        // Only stores the values; whatever draws stamina reads them from StaminaClientState.
        StaminaClientState.update(payload.maxStamina(), payload.currentStamina(), payload.cooldownTicks());
    }

    public static void applyFakeName(FakeNamePayload payload) {
        // No level exists before joining a world, so the payload is dropped there rather than
        // dereferencing null.
        if (Minecraft.getInstance().level == null) {
            return;
        }
        Entity entity = Minecraft.getInstance().level.getEntity(payload.entityId());
        // The id is looked up in the client's current level. An entity not loaded here, or one
        // that is not a player, is ignored.
        if (entity instanceof Player player) {
            FakeNameService.performFakeNameOperation(player, payload.fakeName(), payload.operation());
        }
    }

    public static void openVaultOwner(OpenVaultBindPayload payload) {
        Minecraft.getInstance().setScreen(new VaultOwnerScreen(payload.blockPos()));
    }

    public static void playPortalEffect() {
        ClientPortalEffects.play();
    }
}
