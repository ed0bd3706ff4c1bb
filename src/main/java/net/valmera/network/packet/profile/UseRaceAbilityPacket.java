/*
 * Carries an ability slot number from the client to the server so the sender can try that slot's
 * active race ability. The slot is written as a VarInt. handleServer runs the work on the main
 * thread, reads the sender's profile from Valmera.PROFILE_SERVICE and hands player, profile and
 * slot to RaceAbilityHandler.tryUseActiveAbility, which makes the final decision.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.RaceAbilityHandler;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record UseRaceAbilityPacket(int slot) implements CustomPacketPayload {
    public static final Type<UseRaceAbilityPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "use_race_ability"));
    /**
     * The only field is the slot, written as a VarInt, so decoding gives back exactly the int the
     * client sent.
     */
    public static final StreamCodec<ByteBuf, UseRaceAbilityPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, UseRaceAbilityPacket::slot,
            (UseRaceAbilityPacket::new)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(UseRaceAbilityPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // Unless the sender is a ServerPlayer, the request is dropped without any reply.
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            // The profile is read fresh for each request, so the ability check sees the player's
            // current race data.
            PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
            RaceAbilityHandler.tryUseActiveAbility(player, profile, packet.slot());
        });
    }
}
