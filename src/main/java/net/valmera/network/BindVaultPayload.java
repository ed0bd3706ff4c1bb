/*
 * Carries a block position and a player name from ModNetwork.sendBindVault to the server. The
 * write and read steps must keep the same order: position first, then the name.
 */
package net.valmera.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BindVaultPayload(BlockPos blockPos, String playerName) implements CustomPacketPayload {
    public static final Type<BindVaultPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "bind_vault"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BindVaultPayload> STREAM_CODEC = StreamCodec.ofMember(BindVaultPayload::write, BindVaultPayload::read);

    private static BindVaultPayload read(RegistryFriendlyByteBuf buf) {
        return new BindVaultPayload(buf.readBlockPos(), buf.readUtf(64));
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(this.blockPos);
        // The name must be non-null, because this write has no empty-string substitution. It is
        // capped at 64 characters, the same cap readUtf(64) applies on decode.
        buf.writeUtf(this.playerName, 64);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
