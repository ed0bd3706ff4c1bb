package net.valmera.profile;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.network.packet.profile.SavePlayerProfilePacket;

/** What a player's client and hands do in the profile tests. */
public final class ProfileSteps {
    private ProfileSteps() {
    }

    /** The player's client sends a payload to the server. */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.localPlayer = player;
        PacketDistributor.sendToServer(payload);
    }

    /** The character screen saves a new character (hybrid lineages and mage schools left empty). */
    public static PlayerProfileData create(ServerPlayer player, String name, String characterClass, String race) {
        return create(player, name, characterClass, race, "", "");
    }

    public static PlayerProfileData create(ServerPlayer player, String name, String characterClass, String race,
            String mageSchoolOne, String mageSchoolTwo) {
        send(player, new SavePlayerProfilePacket(name, "E", 30, "FEMALE", characterClass, mageSchoolOne, mageSchoolTwo, race, "", ""));
        player.connection.drainSent();
        return Valmera.PROFILE_SERVICE.read(player);
    }

    /** A right-click in the air with what the hand holds, as the game runs it: the event first, then the item. */
    public static void use(ServerPlayer player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) {
            stack.getItem().use(player.level(), player, hand);
        }
    }
}
