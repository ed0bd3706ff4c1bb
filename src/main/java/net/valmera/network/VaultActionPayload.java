/*
 * Network payload, valmera:vault_action, that carries one vault action code as a VarInt. Constants
 * name the deposit and the three withdraw choices.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record VaultActionPayload(int action) implements CustomPacketPayload {
    /**
     * Action codes 0 to 3. Each fits in one VarInt byte, and the codec accepts any int, not only
     * these four.
     */
    public static final int DEPOSIT_ALL = 0;
    public static final int WITHDRAW_GOLD = 1;
    public static final int WITHDRAW_DIAMOND = 2;
    public static final int WITHDRAW_NETHERITE = 3;

    public static final Type<VaultActionPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "vault_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VaultActionPayload> STREAM_CODEC = StreamCodec.ofMember(VaultActionPayload::write, VaultActionPayload::read);

    private static VaultActionPayload read(RegistryFriendlyByteBuf buf) {
        // Reads back the single VarInt that write emits, so a WITHDRAW_DIAMOND payload round-trips
        // as the one byte 2.
        return new VaultActionPayload(buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(action);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
