/*
 * Carries a stat name and an amount as a custom payload. The codec writes the name as a UTF string
 * capped at 32 characters, then the amount as a var-int, and reads them back in that same order.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AllocateProfileStatPayload(String stat, int amount) implements CustomPacketPayload {
    public static final Type<AllocateProfileStatPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "allocate_profile_stat_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AllocateProfileStatPayload> STREAM_CODEC = StreamCodec.ofMember(AllocateProfileStatPayload::write, AllocateProfileStatPayload::read);

    private static AllocateProfileStatPayload read(RegistryFriendlyByteBuf buffer) {
        return new AllocateProfileStatPayload(buffer.readUtf(32), buffer.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // A null stat goes out as the empty string, so the reader never gets null. A name longer
        // than 32 characters makes writeUtf fail to encode rather than truncating.
        buffer.writeUtf(this.stat == null ? "" : this.stat, 32);
        buffer.writeVarInt(this.amount);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
