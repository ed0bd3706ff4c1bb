/*
 * Carries a purchase request with the NPC's UUID, an item id, a gold price and a buff id.
 * ModNetwork.sendNpcTradeBuy builds it from a catalog offer and sends it to the server.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record NpcTradeBuyPayload(UUID npcUuid, ResourceLocation itemId, int priceGold, int buffId) implements CustomPacketPayload {
    public static final Type<NpcTradeBuyPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "npc_trade_buy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, NpcTradeBuyPayload> STREAM_CODEC = StreamCodec.ofMember(NpcTradeBuyPayload::write, NpcTradeBuyPayload::read);

    private static NpcTradeBuyPayload read(RegistryFriendlyByteBuf buf) {
        // The reads follow the write order exactly: UUID, item id, price, then buff id.
        return new NpcTradeBuyPayload(buf.readUUID(), buf.readResourceLocation(), buf.readVarInt(), buf.readVarInt());
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(this.npcUuid);
        // The item id is written as its "namespace:path" string, so itemId must be non-null.
        buf.writeResourceLocation(this.itemId);
        buf.writeVarInt(this.priceGold);
        buf.writeVarInt(this.buffId);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
