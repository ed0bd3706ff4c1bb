/*
 * Checks that two payloads survive encode then decode through their stream codecs. Both share one
 * buffer in sequence, so each decode has to read exactly what its own encode wrote.
 */
package net.valmera.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.valmera.dialogue.NpcDialogue;
import net.valmera.network.packet.fakename.FakeNamePacket;
import net.valmera.quest.NpcQuest;
import org.junit.jupiter.api.Test;

class PayloadCodecTest {
    @Test
    void payloadsRoundTripThroughTheirStreamCodecs() {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        SaveNpcQuestsPayload quests = new SaveNpcQuestsPayload(UUID.randomUUID(), 7, List.of(NpcQuest.empty("Borin")));
        SaveNpcQuestsPayload.STREAM_CODEC.encode(buffer, quests);
        assertEquals(quests, SaveNpcQuestsPayload.STREAM_CODEC.decode(buffer));

        FakeNamePacket packet = new FakeNamePacket("Sombra", 42, FakeNamePayload.OPERATION_SET);
        FakeNamePacket.STREAM_CODEC.encode(buffer, packet);
        assertEquals(packet, FakeNamePacket.STREAM_CODEC.decode(buffer));
        // Zero readable bytes left shows the two decodes consumed exactly the bytes that were
        // written.
        assertEquals(0, buffer.readableBytes());
    }
}
