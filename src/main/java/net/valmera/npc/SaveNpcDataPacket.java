/*
 * Carries edited NpcData back with the target entity id and applies it on the server. The handler
 * runs the checks in order: an operator at permission level 2, a live NPC registered with
 * NPC_SERVICE, the same level and range, then full validation. Only after all of them pass does
 * NPC_SERVICE.save run, and the player gets a chat message for each rejection or the save, plus
 * any warnings.
 */
package net.valmera.npc;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.entity.NpcEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveNpcDataPacket(int entityId, NpcData data) implements CustomPacketPayload {
    /**
     * 32 blocks, squared to 1024 so it can be compared with distanceToSqr without a square root.
     */
    private static final double MAX_EDIT_DISTANCE_SQUARED = 32.0D * 32.0D;

    public static final CustomPacketPayload.Type<SaveNpcDataPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("valmera", "save_npc_data")
    );

    public static final StreamCodec<ByteBuf, SaveNpcDataPacket> STREAM_CODEC =
            StreamCodec.of(SaveNpcDataPacket::encode, SaveNpcDataPacket::decode);

    public SaveNpcDataPacket {
        entityId = Math.max(0, entityId);
        // The validation result is dropped here and only the normalized data is kept, so
        // handleServer must validate again to learn whether the data is acceptable.
        data = NpcDataValidator.validateAndNormalize(data).data();
    }

    private static void encode(ByteBuf buffer, SaveNpcDataPacket packet) {
        ByteBufCodecs.VAR_INT.encode(buffer, packet.entityId());
        NpcPacketCodec.encodeData(buffer, packet.data());
    }

    private static SaveNpcDataPacket decode(ByteBuf buffer) {
        return new SaveNpcDataPacket(ByteBufCodecs.VAR_INT.decode(buffer), NpcPacketCodec.decodeData(buffer));
    }

    public static void handleServer(SaveNpcDataPacket packet, IPayloadContext context) {
        // The work is queued onto the server's main thread, where world and entity access take
        // place.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !hasPermission(player)) return;
            Entity entity = player.level().getEntity(packet.entityId());
            // Rejects ids that resolve to nothing, a different entity type, a dead NPC, or an
            // NpcEntity that NPC_SERVICE does not recognize.
            if (!(entity instanceof NpcEntity npc) || !npc.isAlive() || !Valmera.NPC_SERVICE.isNpc(npc)) {
                player.sendSystemMessage(Component.literal("NPC não encontrado."));
                return;
            }
            // Different levels are rejected before the distance check because the coordinates
            // would not be comparable.
            if (player.level() != npc.level() || player.distanceToSqr(npc) > MAX_EDIT_DISTANCE_SQUARED) {
                player.sendSystemMessage(Component.literal("Você está longe demais para editar este NPC."));
                return;
            }

            NpcDataValidator.Result result = NpcDataValidator.validateAndNormalize(packet.data());
            if (!result.valid()) {
                player.sendSystemMessage(Component.literal(result.firstError()));
                return;
            }

            Valmera.NPC_SERVICE.save(npc, result.data());
            player.sendSystemMessage(Component.literal("NPC salvo: " + result.data().name()));
            // Warnings do not block the save; each one is sent as its own message after the
            // confirmation.
            for (String warning : result.warnings()) {
                player.sendSystemMessage(Component.literal("Aviso: " + warning));
            }
        });
    }

    private static boolean hasPermission(ServerPlayer player) {
        return player.createCommandSourceStack().hasPermission(2);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
