/*
 * Network payload, valmera:request_player_profile, that asks for a player profile and carries only
 * an int nonce encoded as a VarInt.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestPlayerProfilePayload(int nonce) implements CustomPacketPayload {
    public static final Type<RequestPlayerProfilePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "request_player_profile"));
    /**
     * ofMember pairs the instance write with the static read. Both handle exactly one VarInt, so a
     * nonce from 0 to 127 costs one byte and a negative nonce costs five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestPlayerProfilePayload> STREAM_CODEC = StreamCodec.ofMember(RequestPlayerProfilePayload::write, RequestPlayerProfilePayload::read);

    private static RequestPlayerProfilePayload read(RegistryFriendlyByteBuf buffer) {return new RequestPlayerProfilePayload(buffer.readVarInt());}

    private void write(RegistryFriendlyByteBuf buffer) {buffer.writeVarInt(nonce);}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
