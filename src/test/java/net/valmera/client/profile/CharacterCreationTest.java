/*
 * Client tests of character creation: a new player logs in, the setup form opens by itself, and
 * the test fills it in, walks through the race, lineage, class and mage-school screens, saves, and
 * then reads the stored profile on the server. Each choice screen returns to the same setup screen
 * instance, so the form keeps what was typed while the sub-screens were open. Saving takes effect
 * only once the name and age are valid.
 */
package net.valmera.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.server.level.ServerPlayer;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.screen.classselect.ClassDescriptionScreen;
import net.valmera.client.screen.classselect.ClassSelectionScreen;
import net.valmera.client.screen.classselect.MageSchoolSelectionScreen;
import net.valmera.client.screen.race.RaceDescriptionScreen;
import net.valmera.client.screen.race.RaceSelectionScreen;
import net.valmera.profile.PlayerGender;
import org.junit.jupiter.api.Test;

class CharacterCreationTest extends ProfileClientTestSupport {
    /** A new player logs in; the profile sync says it needs setup, and the setup screen opens shortly after. */
    private static PlayerProfileScreen setupScreen() {
        // assertNull right after login shows that the setup screen is opened later by the sync,
        // not during the login itself.
        ServerPlayer player = login();
        assertNull(MC.screen);
        tick(10);
        PlayerProfileScreen setup = assertInstanceOf(PlayerProfileScreen.class, MC.screen);
        assertTrue(shown().contains("Criar Personagem"), shown().toString());
        return setup;
    }

    @Test
    void aNewPlayerCreatesAMageOnTheSetupScreenAndTheServerStoresIt() {
        PlayerProfileScreen setup = setupScreen();
        // The server-side player is found by the client player's UUID so that the saved profile
        // can be read on the server.
        ServerPlayer player = HOST.server.getPlayerList().getPlayer(MC.player.getUUID());
        MC.typeInto(field("Digite o nome do personagem"), "Lyra", false);
        MC.typeInto(field("Idade"), "27", true);
        // The gender button toggles: clicking the Masculino label turns it to Feminino, as the
        // form check and the saved FEMALE show.
        MC.clickWidget("Gênero: Masculino");

        MC.clickWidget("Humano (Padrão)");
        assertInstanceOf(RaceSelectionScreen.class, MC.screen);
        pick("Vampiro");
        MC.clickWidget("Selecionar");
        // assertSame shows that selection returns to the original form rather than a new one,
        // which is what keeps the typed name and age.
        assertSame(setup, MC.screen);

        MC.clickWidget("Guerreiro");
        assertInstanceOf(ClassSelectionScreen.class, MC.screen);
        // Picking Mago opens a school screen before returning; two schools are chosen, and the
        // form then shows them as Mago (Fogo + Gelo).
        pick("Mago");
        MC.clickWidget("Selecionar");
        assertInstanceOf(MageSchoolSelectionScreen.class, MC.screen);
        MC.clickWidget("Fogo");
        MC.clickWidget("Gelo");
        MC.clickWidget("Confirmar elementos");
        assertSame(setup, MC.screen);
        List<String> form = shown();
        assertTrue(form.containsAll(List.of("Lyra", "27", "Gênero: Feminino", "Vampiro", "Mago (Fogo + Gelo)")), form.toString());

        MC.clickWidget("Salvar personagem");
        tick(1);
        // Saving closes the screen and the server stores every field, with the gender as toggled,
        // FEMALE.
        assertNull(MC.screen);
        PlayerProfileData saved = Valmera.PROFILE_SERVICE.read(player);
        assertTrue(saved.isCreated());
        assertEquals(List.of("Lyra", 27, PlayerGender.FEMALE, PlayerRace.VAMPIRO, "Mago", "Fogo", "Gelo"), List.of(saved.name(),
                saved.age(), saved.gender(), saved.race(), saved.characterClass(), saved.mageSchoolOne(), saved.mageSchoolTwo()));
        // the server names the character (FakeNamePacket); the client shows it in the player list
        assertEquals("Lyra", MC.getConnection().getPlayerInfo(player.getUUID()).getTabListDisplayName().getString());
        // The client's profile state also carries the new name after the save.
        assertEquals("Lyra", ProfileClientState.getCurrentProfile().name());
    }

    @Test
    void saveStaysOffUntilTheNameAndAgeAreValid() {
        setupScreen();
        ServerPlayer player = HOST.server.getPlayerList().getPlayer(MC.player.getUUID());
        AbstractWidget save = MC.findWidget("Salvar personagem");
        MC.typeInto(field("Idade"), "30", true);
        // save is the one widget kept from the start: its active flag is rechecked after each
        // edit, and clicking it while inactive leaves the form open.
        assertFalse(save.active, "no name");
        MC.clickWidget("Salvar personagem");
        assertInstanceOf(PlayerProfileScreen.class, MC.screen);

        // A name made only of spaces counts as no name.
        MC.typeInto(field("Digite o nome do personagem"), "   ", true);
        assertFalse(save.active, "a blank name");
        MC.typeInto(field("Digite o nome do personagem"), "Bram", true);
        MC.typeInto(field("Idade"), "0", true);
        assertFalse(save.active, "age 0");
        // The age field refuses letters and stays empty, and the profile still needs setup because
        // nothing was saved.
        MC.typeInto(field("Idade"), "abc", true);
        assertEquals("", field("Idade").getValue(), "the age takes digits only");
        assertTrue(Valmera.PROFILE_SERVICE.read(player).needsSetup());

        MC.typeInto(field("Idade"), "45", true);
        assertTrue(save.active);
        MC.clickWidget("Salvar personagem");
        tick(1);
        assertEquals(45, Valmera.PROFILE_SERVICE.read(player).age());
    }

    @Test
    void aHybridChoosesBothLineagesAndTheDescriptionsOpenFromTheChoices() {
        PlayerProfileScreen setup = setupScreen();
        ServerPlayer player = HOST.server.getPlayerList().getPlayer(MC.player.getUUID());
        MC.typeInto(field("Digite o nome do personagem"), "Meio", false);
        MC.typeInto(field("Idade"), "20", true);
        // The lineage buttons exist only once Híbrido is the race.
        assertNull(MC.findWidget("Linhagem 1"), "only a hybrid has lineages");

        MC.clickWidget("Humano (Padrão)");
        RaceSelectionScreen races = assertInstanceOf(RaceSelectionScreen.class, MC.screen);
        pick("Híbrido");
        // The description hotspot opens the race description, and Voltar returns to the same race
        // list instance with Híbrido still picked.
        clickHotspot("Ver descrição completa da raça");
        assertInstanceOf(RaceDescriptionScreen.class, MC.screen);
        assertTrue(shown().stream().anyMatch(line -> line.contains("Híbrido")), shown().toString());
        MC.clickWidget("Voltar");
        assertSame(races, MC.screen);
        MC.clickWidget("Selecionar");
        assertSame(setup, MC.screen);

        // the lineage row lies below the form's fold: scroll down to it
        MC.mouseScroll(MC.getWindow().getGuiScaledWidth() / 2.0D, MC.getWindow().getGuiScaledHeight() / 2.0D, -5.0D);
        // Each lineage button opens its own selection screen; the first becomes hybridPrimaryRace
        // and the second hybridSecondaryRace.
        MC.clickWidget("Linhagem 1");
        assertInstanceOf(LineageSelectionScreen.class, MC.screen);
        pick("Anão");
        MC.clickWidget("Selecionar");
        MC.clickWidget("Linhagem 2");
        pick("Elfo");
        MC.clickWidget("Selecionar");
        assertSame(setup, MC.screen);

        MC.clickWidget("Guerreiro");
        ClassSelectionScreen classes = assertInstanceOf(ClassSelectionScreen.class, MC.screen);
        clickHotspot("Ver descrição completa da classe");
        assertInstanceOf(ClassDescriptionScreen.class, MC.screen);
        MC.clickWidget("Voltar");
        assertSame(classes, MC.screen);
        // Cancelar returns without changing the class, so Guerreiro, the class the button already
        // showed, is what gets saved.
        MC.clickWidget("Cancelar");
        assertSame(setup, MC.screen);

        MC.clickWidget("Salvar personagem");
        tick(1);
        PlayerProfileData saved = Valmera.PROFILE_SERVICE.read(player);
        // Elfo is stored as ELFOS and Anão as ANAO.
        assertEquals(List.of(PlayerRace.HIBRIDO, PlayerRace.ANAO, PlayerRace.ELFOS, "Guerreiro"),
                List.of(saved.race(), saved.hybridPrimaryRace(), saved.hybridSecondaryRace(), saved.characterClass()));
    }
}
