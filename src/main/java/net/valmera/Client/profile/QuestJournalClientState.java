/*
 * Keeps the quest journal text synced from the server and hands it out as lines. A loading message
 * is shown until an update arrives, and a default message replaces a null or blank journal.
 */
package net.valmera.client.profile;

import java.util.Arrays;
import java.util.List;

import net.valmera.network.packet.profile.QuestJournalSyncPacket;

public final class QuestJournalClientState {
    private static String journalText = "Carregando quests...";

    private QuestJournalClientState() {
    }

    public static void update(QuestJournalSyncPacket packet) {
        String value = packet == null ? "" : packet.journalText();
        journalText = value != null && !value.isBlank() ? value : "Nenhuma quest aceita ainda.";
    }

    public static void beginLoading() {
        journalText = "Carregando quests...";
    }

    public static List<String> lines() {
        // The limit of -1 keeps trailing empty strings, so "a\n" yields ["a", ""].
        return Arrays.asList(journalText.split("\\n", -1));
    }
}
