/*
 * Bundles an NPC's UUID and entity id with an item id, a gold price and a stock count, which
 * ModNetwork.sendCookConfig sends to the server.
 */
package net.valmera.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CookConfigPayload(UUID npcUuid, int npcEntityId, ResourceLocation itemId, int priceGold, int stock) implements CustomPacketPayload {
    public static final Type<CookConfigPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "cook_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CookConfigPayload> STREAM_CODEC =
            StreamCodec.ofMember(CookConfigPayload::write, CookConfigPayload::read);

    private static CookConfigPayload read(RegistryFriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in exactly the
        // order write emits: UUID, entity id, item id, price, stock.
        return new CookConfigPayload(
                buf.readUUID(),
                buf.readVarInt(),
                buf.readResourceLocation(),
                buf.readVarInt(),
                buf.readVarInt()
        );
    }

    private void write(RegistryFriendlyByteBuf buf) {
        buf.writeUUID(npcUuid);
        buf.writeVarInt(npcEntityId);
        buf.writeResourceLocation(itemId);
        // Price and stock are var-ints with no range check here. Values from 0 to 127 take one
        // byte each, and negative values take five.
        buf.writeVarInt(priceGold);
        buf.writeVarInt(stock);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
