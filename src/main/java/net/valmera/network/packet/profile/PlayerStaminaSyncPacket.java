/*
 * Carries the player's current and maximum stamina and mana plus a cooldown in ticks, sent as five
 * VarInts in component order through a composite codec.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerStaminaSyncPacket(
        int currentStamina,
        int maxStamina,
        int currentMana,
        int maxMana,
        int cooldownTicks
) implements CustomPacketPayload {
    public static final Type<PlayerStaminaSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "player_stamina_sync"));

    /**
     * Each getter is paired with its codec in the order written, and the constructor receives the
     * decoded values in that same order, so reordering the pairs changes the wire layout.
     */
    public static final StreamCodec<ByteBuf, PlayerStaminaSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT,
            PlayerStaminaSyncPacket::currentStamina,
            ByteBufCodecs.VAR_INT,
            PlayerStaminaSyncPacket::maxStamina,
            ByteBufCodecs.VAR_INT,
            PlayerStaminaSyncPacket::currentMana,
            ByteBufCodecs.VAR_INT,
            PlayerStaminaSyncPacket::maxMana,
            ByteBufCodecs.VAR_INT,
            PlayerStaminaSyncPacket::cooldownTicks,
            PlayerStaminaSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
