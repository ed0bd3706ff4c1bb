/*
 * Carries one block position as a custom payload, using the buffer's encoding that packs the
 * coordinates into a single 64-bit long.
 */
package net.valmera.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenVaultBindPayload(
    BlockPos blockPos
) implements CustomPacketPayload {

    public static final Type<OpenVaultBindPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "open_vault_bind"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenVaultBindPayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenVaultBindPayload::write, OpenVaultBindPayload::read);

    /**
     * readBlockPos unpacks the long that writeBlockPos packed, so x, y and z come back only within
     * the ranges that the packing can hold.
     */
    private static OpenVaultBindPayload read(RegistryFriendlyByteBuf buf) {
        return new OpenVaultBindPayload(buf.readBlockPos());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(blockPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
