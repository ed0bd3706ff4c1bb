/*
 * Sends three stamina numbers as one payload: maximum, current and cooldown ticks, each encoded as
 * a VarInt in that fixed order.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerStaminaSyncPayload(
    int maxStamina,
    int currentStamina,
    int cooldownTicks
) implements CustomPacketPayload {

    public static final Type<PlayerStaminaSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("valmera", "player_stamina_sync_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerStaminaSyncPayload> STREAM_CODEC =
        StreamCodec.ofMember(PlayerStaminaSyncPayload::write, PlayerStaminaSyncPayload::read);

    /**
     * Reads the three VarInts by position, so swapping two writes would silently swap, for
     * example, maximum and current stamina instead of failing. A value of 100 takes one byte and
     * 200 takes two.
     */
    private static PlayerStaminaSyncPayload read(RegistryFriendlyByteBuf buffer) {
        return new PlayerStaminaSyncPayload(
            buffer.readVarInt(),
            buffer.readVarInt(),
            buffer.readVarInt()
        );
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(maxStamina);
        buffer.writeVarInt(currentStamina);
        buffer.writeVarInt(cooldownTicks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
