package net.valmera.network.packet.management.item;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Describes an item management screen with a title, a body and three flags for right-click, attack
 * and placement. Its codec sets the byte layout used in both directions.
 */
public record ItemManagerOpenPacket(
        String title,
        String body,
        boolean rightClickAllowed,
        boolean attackAllowed,
        boolean placementAllowed
) implements CustomPacketPayload {
    public static final Type<ItemManagerOpenPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "item_manager_open"));
    /**
     * The layout is two strings of up to 1048576 characters, then three booleans in the order
     * rightClickAllowed, attackAllowed, placementAllowed. Swapping any two flags would silently
     * mix up their meanings on the other side.
     */
    public static final StreamCodec<ByteBuf, ItemManagerOpenPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1048576),
            ItemManagerOpenPacket::title,
            ByteBufCodecs.stringUtf8(1048576),
            ItemManagerOpenPacket::body,
            ByteBufCodecs.BOOL,
            ItemManagerOpenPacket::rightClickAllowed,
            ByteBufCodecs.BOOL,
            ItemManagerOpenPacket::attackAllowed,
            ByteBufCodecs.BOOL,
            ItemManagerOpenPacket::placementAllowed,
            ItemManagerOpenPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
