/*
 * Creates characters through SavePlayerProfilePacket and checks the validation, the created
 * profile, the starter kit and the sync payloads. The character helper fixes the second field and
 * takes the rest in order: name, age, gender, class, two mage schools, race and two hybrid
 * lineages. Once a profile exists, another save is refused unless the selection GUI command was
 * run first, and that allows exactly one more save.
 */
package net.valmera.network.packet.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import org.junit.jupiter.api.Test;

class SavePlayerProfilePacketTest extends HostTestSupport {
    /**
     * Fixes the second constructor argument to "E" so that each test varies only the fields it
     * checks.
     */
    private static SavePlayerProfilePacket character(String name, int age, String gender, String characterClass,
            String schoolOne, String schoolTwo, String race, String primary, String secondary) {
        return new SavePlayerProfilePacket(name, "E", age, gender, characterClass, schoolOne, schoolTwo, race, primary, secondary);
    }

    @Test
    void theCharacterScreenCreatesTheCharacterWithPointsAndAStarterKit() {
        ServerPlayer player = join(false);
        // Lower-case arqueiro is stored as Arqueiro. The archer gets one leather chestplate, one
        // bow and 32 arrows, and starts with five points.
        send(player, character("Lyra", 120, "FEMALE", "arqueiro", "", "", "ELFOS", "", ""));

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(player);
        assertTrue(profile.isCreated());
        assertEquals("Lyra", profile.name());
        assertEquals("Arqueiro", profile.characterClass());
        assertEquals(PlayerRace.ELFOS, profile.race());
        assertEquals(5, profile.points());
        assertEquals(1, player.getInventory().countItem(Items.LEATHER_CHESTPLATE));
        assertEquals(1, player.getInventory().countItem(Items.BOW));
        assertEquals(32, player.getInventory().countItem(Items.ARROW));
        List<String> sent = told(player);
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
        assertTrue(sent.contains("payload valmera:player_stamina_sync"), sent.toString());
    }

    @Test
    void invalidCharactersAndASecondCreationAreRefused() {
        ServerPlayer player = join(false);
        // Each entry breaks one rule, and its message sits at the same index of the list below.
        // The rules are: blank, 33-character and &-coded names; ages 0 and 1000 outside 1 to 999;
        // an unknown gender, class or race (ELFO rather than ELFOS); a hybrid with equal or hybrid
        // lineages; and a mage with equal schools (fire and Fogo) or one school missing.
        List<SavePlayerProfilePacket> refused = List.of(
                character(" ", 30, "MALE", "Guerreiro", "", "", "HUMANO", "", ""),
                character("N".repeat(33), 30, "MALE", "Guerreiro", "", "", "HUMANO", "", ""),
                character("&cLyra", 30, "MALE", "Guerreiro", "", "", "HUMANO", "", ""),
                character("Lyra", 0, "MALE", "Guerreiro", "", "", "HUMANO", "", ""),
                character("Lyra", 1000, "MALE", "Guerreiro", "", "", "HUMANO", "", ""),
                character("Lyra", 30, "OUTRO", "Guerreiro", "", "", "HUMANO", "", ""),
                character("Lyra", 30, "MALE", "Pirata", "", "", "HUMANO", "", ""),
                character("Lyra", 30, "MALE", "Guerreiro", "", "", "ELFO", "", ""),
                character("Lyra", 30, "MALE", "Guerreiro", "", "", "HIBRIDO", "ORC", "ORC"),
                character("Lyra", 30, "MALE", "Guerreiro", "", "", "HIBRIDO", "HIBRIDO", "ORC"),
                character("Lyra", 30, "MALE", "Mago", "fire", "Fogo", "HUMANO", "", ""),
                character("Lyra", 30, "MALE", "Mago", "fire", "", "HUMANO", "", ""));
        for (SavePlayerProfilePacket packet : refused) {
            send(player, packet);
        }
        assertEquals(List.of(
                "Nome de personagem inválido.",
                "Nome de personagem inválido.",
                "Nome de personagem inválido.",
                "A idade deve estar entre 1 e 999.",
                "A idade deve estar entre 1 e 999.",
                "Gênero, raça ou classe inválidos.",
                "Gênero, raça ou classe inválidos.",
                "Gênero, raça ou classe inválidos.",
                "Escolha duas linhagens híbridas diferentes e válidas.",
                "Escolha duas linhagens híbridas diferentes e válidas.",
                "Escolha dois elementos principais diferentes e válidos.",
                "Escolha dois elementos principais diferentes e válidos."), told(player));
        // None of the refused packets created a profile or handed out a kit.
        assertFalse(Valmera.PROFILE_SERVICE.read(player).isCreated());
        assertTrue(player.getInventory().isEmpty());

        // A valid hybrid mage: fire and gelo become Fogo and Gelo, and the lineages ORC and FADA
        // are kept in order.
        send(player, character("Lyra", 30, "MALE", "Mago", "fire", "gelo", "HIBRIDO", "ORC", "FADA"));
        PlayerProfileData created = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of("Fogo", "Gelo"), List.of(created.mageSchoolOne(), created.mageSchoolTwo()));
        assertEquals(List.of(PlayerRace.ORC, PlayerRace.FADA), List.of(created.hybridPrimaryRace(), created.hybridSecondaryRace()));
        told(player);

        // A second creation is refused and the name stays Lyra.
        send(player, character("Outra", 30, "MALE", "Guerreiro", "", "", "HUMANO", "", ""));
        assertEquals(List.of("Seu perfil já foi criado. Use um Rebirth para alterá-lo."), told(player));
        assertEquals("Lyra", Valmera.PROFILE_SERVICE.read(player).name());
    }

    @Test
    void theSelectionGuiLetsACreatedCharacterBeSavedOnceMore() {
        ServerPlayer player = join(false);
        createCharacter(player, "Lyra", "Guerreiro", "HUMANO");
        // Running the selection GUI command lets this already created character be saved once
        // more.
        HOST.command(player, "valmera gui selecionargui");
        // Discarded so that only the save's outcome is left to check.
        told(player);
        send(player, character("Nyx", 40, "MALE", "Ladino", "", "", "ORC", "", ""));
        assertEquals("Nyx", Valmera.PROFILE_SERVICE.read(player).name());
        told(player);

        // The Nyx save used up the unlock, so this one is refused again.
        send(player, character("Outra", 30, "MALE", "Guerreiro", "", "", "HUMANO", "", ""));
        assertEquals(List.of("Seu perfil já foi criado. Use um Rebirth para alterá-lo."), told(player));
    }
}
