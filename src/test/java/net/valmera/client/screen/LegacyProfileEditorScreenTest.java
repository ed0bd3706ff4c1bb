/*
 * Checks the older profile editor opened by the admin command. It types a name and age, changes
 * gender and race, goes through the class and mage school screens back to the same editor, saves,
 * and reads the stored profile on the server. The GUI scale is set to 2 around the whole run and
 * restored afterwards, even when an assert fails.
 */
package net.valmera.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.server.level.ServerPlayer;
import net.valmera.Client.screen.ClassSelectionScreen;
import net.valmera.Client.screen.MageSchoolSelectionScreen;
import net.valmera.Client.screen.PlayerProfileScreen;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.ClientTestSupport;
import org.junit.jupiter.api.Test;

class LegacyProfileEditorScreenTest extends ClientTestSupport {
    /** Clicks the entry drawn with exactly that text. */
    private static void pick(String entry) {
        // Renders once and clicks 2 pixels into the first non-tooltip line with exactly that text;
        // there are no pages to turn, and a miss fails listing the lines drawn.
        for (GuiGraphics.DrawnText text : MC.render()) {
            if (!text.tooltip() && text.text().equals(entry)) {
                MC.mouseClick(text.x() + 2, text.y() + 2, 0);
                return;
            }
        }
        throw new AssertionError("no entry " + entry + " in " + shown());
    }

    @Test
    void theProfileEditorCommandOpensTheLegacyEditorAndItsSaveReachesTheServer() {
        // at the default GUI scale (480x270) the editor's form area has no height; a person lowers the scale
        double scale = MC.getWindow().getGuiScale();
        MC.getWindow().setGuiScale(2.0D);
        try {
            editAndSave();
        } finally {
            MC.getWindow().setGuiScale(scale);
        }
    }

    private static void editAndSave() {
        ServerPlayer admin = play(true);
        HOST.command(admin, "astralisrp profile editor");
        tick(1);
        PlayerProfileScreen editor = assertInstanceOf(PlayerProfileScreen.class, MC.screen);
        assertTrue(shown().contains("Criador de Personagem"), shown().toString());

        // Edit boxes come in widget order: the first is the name and the second the age, as the
        // saved values confirm.
        List<EditBox> fields = MC.widgets().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList();
        MC.typeInto(fields.get(0), "Kael", true);
        MC.typeInto(fields.get(1), "40", true);
        MC.clickWidget("Gênero: Masculino");
        // One click moves the race from the default to Goblin, which the save then stores.
        MC.clickWidget("Raça: Humano (Padrão)");
        assertTrue(shown().contains("Raça: Goblin"), shown().toString());

        // Scrolls down by 5 at the screen centre so the class button can be reached.
        MC.mouseScroll(MC.getWindow().getGuiScaledWidth() / 2.0D, MC.getWindow().getGuiScaledHeight() / 2.0D, -5.0D);
        MC.clickWidget("Classe: Guerreiro");
        assertInstanceOf(ClassSelectionScreen.class, MC.screen);
        pick("Mago");
        MC.clickWidget("Selecionar");
        assertInstanceOf(MageSchoolSelectionScreen.class, MC.screen);
        // Two schools are picked before "Selecionar"; they are saved in pick order as school one
        // and school two.
        pick("Sangue");
        pick("Natureza");
        MC.clickWidget("Selecionar");
        // The same editor instance comes back, so the name, age and race set earlier are still
        // there.
        assertSame(editor, MC.screen);

        MC.clickWidget("Salvar");
        tick(1);
        // Saving closes the editor, and one tick delivers the save to the server before the
        // profile is read.
        assertNull(MC.screen);
        PlayerProfileData saved = Valmera.PROFILE_SERVICE.read(admin);
        assertEquals(List.of("Kael", 40, PlayerRace.GOBLIN, "Mago", "Sangue", "Natureza"), List.of(saved.name(), saved.age(),
                saved.race(), saved.characterClass(), saved.mageSchoolOne(), saved.mageSchoolTwo()));
    }
}
