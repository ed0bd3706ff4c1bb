/*
 * Checks the quest journal text sent to the player. Each journal request is answered with exactly
 * one sync. A quest started by id appears as an active line. Quest states stored in the player's
 * persistent data are picked up by a 40-tick check, which pushes the journal only when its text
 * has changed.
 */
package net.valmera.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.valmera.HostTestSupport;
import net.valmera.network.packet.profile.QuestJournalSyncPacket;
import net.valmera.network.packet.profile.RequestQuestJournalPacket;
import org.junit.jupiter.api.Test;

class QuestJournalTest extends HostTestSupport {
    private static List<String> journals(ServerPlayer player) {
        return sent(player, QuestJournalSyncPacket.class).stream().map(QuestJournalSyncPacket::journalText).toList();
    }

    private static String request(ServerPlayer player) {
        send(player, new RequestQuestJournalPacket());
        List<String> sent = journals(player);
        // Exactly one sync is expected per request; a second one would mean a periodic push was
        // also queued.
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    void requestingTheJournalSyncsTheStartedQuests() {
        ServerPlayer player = join(false);
        // With no quest accepted, the journal opens with a fixed placeholder line.
        assertTrue(request(player).startsWith("Nenhuma quest aceita até agora."));

        HOST.tick(1);
        assertTrue(NpcQuestService.startQuest(player, null, "caca_aos_lobos"));
        // Packets sent when the quest started are cleared, so the request below sees only its own
        // sync.
        player.connection.drainSent();

        // A quest started without an NPC shows its id followed by "Quest".
        assertEquals("[ATIVA] caca_aos_lobos — Quest\n", request(player));
    }

    @Test
    void storedNpcQuestStatesAreListedAndResyncedOnlyWhenTheTextChanges() {
        ServerPlayer player = join(false);
        // The journal is requested once first, so the push counted below comes after the empty
        // journal was sent.
        request(player);
        CompoundTag state = new CompoundTag();
        state.putString("npc_uuid", "00000000-0000-0000-0000-000000000001");
        state.putString("quest_id", "lobos");
        state.putString("quest_name", "Lobos da Serra");
        state.putString("npc_name", "Ferreiro");
        state.putBoolean("active", true);
        CompoundTag objective = new CompoundTag();
        objective.putString("label", "Matar lobos");
        objective.putInt("count", 3);
        ListTag snapshot = new ListTag();
        snapshot.add(objective);
        state.put("objective_snapshot", snapshot);
        ListTag states = new ListTag();
        states.add(state);
        CompoundTag skipped = new CompoundTag();
        skipped.putString("npc_uuid", "00000000-0000-0000-0000-000000000002");
        skipped.putString("quest_id", "antiga");
        // The second state has no "active" flag, so it counts as inactive and must be left out of
        // the journal.
        states.add(skipped);
        player.getPersistentData().put("npc_quest_states", states);

        HOST.tick(40);
        List<String> pushed = journals(player);
        assertEquals(1, pushed.size(), "the 40-tick check sends the changed journal");
        // Each active entry shows the status, the quest name and the NPC name, then each objective
        // label with its progress out of its count, here 0/3.
        assertTrue(pushed.get(0).startsWith("[ATIVA] Lobos da Serra — Ferreiro\n  • Matar lobos: 0/3"), pushed.get(0));
        assertTrue(!pushed.get(0).contains("antiga"), "inactive states are left out");

        // A second check with nothing changed sends no journal.
        HOST.tick(40);
        assertTrue(journals(player).isEmpty(), "an unchanged journal is not sent again");
    }
}
