/*
 * A server-to-client payload that carries the whole quest journal as one string. Its codec reads
 * and writes that single field as UTF-8 with a cap of 1048576 characters. Both sides match the
 * payload by the "valmera:quest_journal_sync" TYPE id.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record QuestJournalSyncPacket(String journalText) implements CustomPacketPayload {
    public static final Type<QuestJournalSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "quest_journal_sync"));
    public static final StreamCodec<ByteBuf, QuestJournalSyncPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(1048576), QuestJournalSyncPacket::journalText,
            QuestJournalSyncPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
