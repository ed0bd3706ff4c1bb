/*
 * Tells the receiver to set or clear a display name on the entity with the given id.
 * ClientNetworkBridge.applyFakeName forwards it to client code.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record FakeNamePayload(String fakeName, int entityId, int operation) implements CustomPacketPayload {
    /**
     * The codec does not check operation, so integers other than these two constants pass through
     * unchanged.
     */
    public static final int OPERATION_SET = 0;
    public static final int OPERATION_CLEAR = 1;
    public static final Type<FakeNamePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "fake_name"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FakeNamePayload> STREAM_CODEC = StreamCodec.ofMember(FakeNamePayload::write, FakeNamePayload::read);

    private static FakeNamePayload read(RegistryFriendlyByteBuf buffer) {
        return new FakeNamePayload(buffer.readUtf(64), buffer.readVarInt(), buffer.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        // The name must be non-null and at most 64 characters even when the operation is
        // OPERATION_CLEAR. An empty string is enough in that case.
        buffer.writeUtf(this.fakeName, 64);
        buffer.writeVarInt(this.entityId);
        buffer.writeVarInt(this.operation);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
