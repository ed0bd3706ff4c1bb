/*
 * Opens a global manager for one registry entry on request. The payload carries a kind and an id.
 * The server handler checks the selection through ManagementAccess, then dispatches on the kind to
 * the item, block or entity manager service.
 */
package net.valmera.network.packet.management.registry;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.valmera.Valmera;
import net.valmera.management.ManagementAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RegistryManagerSelectPacket(String kind, String id) implements CustomPacketPayload {
    public static final Type<RegistryManagerSelectPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "registry_manager_select"));

    /**
     * Kind is capped at 32 characters and id at 512, and they are encoded in that order.
     */
    public static final StreamCodec<ByteBuf, RegistryManagerSelectPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(32),
            RegistryManagerSelectPacket::kind,
            ByteBufCodecs.stringUtf8(512),
            RegistryManagerSelectPacket::id,
            RegistryManagerSelectPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(RegistryManagerSelectPacket packet, IPayloadContext context) {
        // The work is queued onto the main server thread, so player and service state are not
        // touched from the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            if (!ManagementAccess.validRegistrySelection(player, packet.kind(), packet.id())) {
                return;
            }

            // Uppercasing with Locale.ROOT lets "item" or "Item" match and avoids locale-specific
            // casing rules. An unrecognised kind that still passed validation gets an error
            // message instead of opening anything.
            switch (packet.kind().toUpperCase(Locale.ROOT)) {
                case "ITEM" -> Valmera.ITEM_MANAGER_SERVICE.openGlobal(player, packet.id());
                case "BLOCK" -> Valmera.BLOCK_MANAGER_SERVICE.openGlobal(player, packet.id());
                case "ENTITY" -> Valmera.ENTITY_MANAGER_SERVICE.openGlobalEntity(player, packet.id());
                default -> player.sendSystemMessage(Component.literal("Tipo de gerenciador inválido."));
            }
        });
    }
}
