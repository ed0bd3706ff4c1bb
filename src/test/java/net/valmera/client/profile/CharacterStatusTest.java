/*
 * Drives the character status screen from the client side. Each test logs a fresh player in, saves
 * a character, presses the profile key and then clicks the screen's tooltip hotspots. The quest
 * journal and the race and class descriptions opened from it are checked for their text, and
 * "Voltar" must return to the same status instance. The attribute "+" is checked against both the
 * server profile and the client's cached copy.
 */
package net.valmera.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.valmera.Valmera;
import net.valmera.client.screen.classselect.ClassDescriptionScreen;
import net.valmera.client.screen.race.RaceDescriptionScreen;
import org.junit.jupiter.api.Test;

class CharacterStatusTest extends ProfileClientTestSupport {
    /**
     * Shared setup: login() runs first so the login syncs reach the client before the save, and
     * the key is pressed only after the save so the screen opens over a made character; any other
     * screen fails the test.
     */
    private static PlayerProfileInfoScreen status(String name, String characterClass, String race) {
        login();
        createCharacter(name, characterClass, race);
        press("key.themod.open_profile");
        return assertInstanceOf(PlayerProfileInfoScreen.class, MC.screen);
    }

    @Test
    void theQuestIconOpensTheJournalWithWhatTheServerSends() {
        PlayerProfileInfoScreen status = status("Tarn", "Guerreiro", "HUMANO");
        clickHotspot("Abrir histórico de quests");
        assertInstanceOf(QuestJournalScreen.class, MC.screen);
        // One tick lets the journal data from the server arrive before the drawn lines are read; a
        // new character has accepted no quest, so the empty-journal lines are expected.
        tick(1);
        List<String> journal = shown();
        assertTrue(journal.containsAll(List.of("Diário de Quests", "Nenhuma quest aceita até agora.",
                "Fale com um NPC de quest para iniciar uma missão.")), journal.toString());
        MC.clickWidget("Voltar");
        // assertSame demands the very status instance back, not a freshly built one.
        assertSame(status, MC.screen);
    }

    @Test
    void theInfoIconsOpenTheRaceAndClassDescriptionsAndToggleTheAttributeDetails() {
        PlayerProfileInfoScreen status = status("Nym", "Arqueiro", "FADA");
        clickHotspot("Ver detalhes completos da raça");
        assertInstanceOf(RaceDescriptionScreen.class, MC.screen);
        assertTrue(shown().stream().anyMatch(line -> line.contains("Fada")), shown().toString());
        MC.clickWidget("Voltar");
        assertSame(status, MC.screen);

        clickHotspot("Ver detalhes completos da classe");
        assertInstanceOf(ClassDescriptionScreen.class, MC.screen);
        assertTrue(shown().stream().anyMatch(line -> line.contains("Arqueiro")), shown().toString());
        MC.clickWidget("Voltar");
        assertSame(status, MC.screen);

        // The technical view is left through its own hotspot rather than a "Voltar" widget; after
        // the two toggles the same status screen must still be up.
        clickHotspot("Ver detalhes técnicos dos atributos");
        clickHotspot("Voltar para os atributos");
        assertSame(status, MC.screen);
    }

    @Test
    void aPlusOnAnAttributeSpendsAPointOnTheServer() {
        status("Forte", "Guerreiro", "HUMANO");
        ServerPlayer player = HOST.server.getPlayerList().getPlayer(MC.player.getUUID());
        // A new character here starts with 5 unspent points; the asserts below expect exactly one
        // of them to move into strength.
        assertEquals(5, Valmera.PROFILE_SERVICE.read(player).points());

        // the "+" sits at the right end of the strength card: click from the right of where the card's tooltip shows
        List<int[]> card = new ArrayList<>();
        // Scans the scaled screen on a 3-pixel grid, rendering at each mouse position, and records
        // every point where a tooltip starting with "Força:" appears; those points lie on the
        // strength card.
        for (int y = 2; y < MC.getWindow().getGuiScaledHeight(); y += 3) {
            for (int x = 2; x < MC.getWindow().getGuiScaledWidth(); x += 3) {
                MC.moveMouse(x, y);
                for (GuiGraphics.DrawnText text : MC.render()) {
                    if (text.tooltip() && text.text().startsWith("Força:")) {
                        card.add(new int[] {x, y});
                    }
                }
            }
        }
        // Sorting by descending x tries the rightmost card points first, where the "+" sits; the
        // loop stops at the first click that raises the server's strength bonus, so 5 points
        // become 4 and not fewer.
        card.sort(Comparator.comparingInt((int[] at) -> -at[0]));
        for (int[] at : card) {
            MC.mouseClick(at[0], at[1], 0);
            tick(1);
            if (Valmera.PROFILE_SERVICE.read(player).strengthBonus() > 0) {
                break;
            }
        }
        assertEquals(1, Valmera.PROFILE_SERVICE.read(player).strengthBonus());
        assertEquals(4, Valmera.PROFILE_SERVICE.read(player).points());
        // The client's cached profile must show the same 4 points, proving the server sent the
        // updated profile back.
        assertEquals(4, ProfileClientState.getCurrentProfile().points(), "the client hears the new profile");
        assertInstanceOf(PlayerProfileInfoScreen.class, MC.screen);
    }
}
