/*
 * Checks the astralisrp profile commands. An operator sets their own experience, spends points on
 * a stat, and changes class and race, then reads it all back with the show command. A non-operator
 * gets the unknown-command reply. Bad values are refused without changing the stored profile.
 * Spending more points than are left is capped at what remains.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import org.junit.jupiter.api.Test;

class ProfileCommandsTest extends HostTestSupport {
    @Test
    void anOperatorChangesAndShowsTheirOwnProfile() {
        ServerPlayer admin = join(true);
        createCharacter(admin, "Tora", "Guerreiro", "HUMANO");

        HOST.command(admin, "astralisrp profile xp 250");
        HOST.command(admin, "astralisrp profile stat for 3");
        HOST.command(admin, "astralisrp profile class Mago");
        HOST.command(admin, "astralisrp profile race ANAO");
        List<String> sent = told(admin);
        // The replies include a profile sync as well as the text confirmations.
        assertTrue(sent.containsAll(List.of("XP: 250 | Personagem criado", "Atributos atualizados. Pontos restantes: 12",
                "Classe definida: Mago", "Raça definida: Anão", "payload valmera:player_profile_sync")), sent.toString());

        PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(admin);
        // Worked: 250 experience gives level 3. Three points went to strength, leaving 12.
        assertEquals(List.of(3, 250, 12, 3), List.of(profile.level(), profile.experience(), profile.points(), profile.strengthBonus()));
        assertEquals("Mago", profile.characterClass());
        assertEquals(PlayerRace.ANAO, profile.race());

        // The leading slash is accepted as well.
        HOST.command(admin, "/astralisrp profile show");
        // Strength shows 13, the base 10 plus the 3 spent.
        assertEquals(List.of("Personagem criado", "Classe Mago | Raça Anão | XP 250 | Pontos 12",
                "For 13 Dex 10 Vida 10 Def 10 Sta 10 Int 18"), told(admin));
    }

    @Test
    void profileCommandsAreForOperatorsAndRefuseBadValues() {
        ServerPlayer player = join(false);
        HOST.command(player, "astralisrp profile xp 500");
        // The non-operator gets the parser's reply for an unknown command, and their experience
        // stays 0.
        assertEquals("Unknown or incomplete command, see below for error", told(player).get(0));
        assertEquals(0, Valmera.PROFILE_SERVICE.read(player).experience());

        ServerPlayer admin = join(true);
        PlayerProfileData created = createCharacter(admin, "Tora", "Guerreiro", "HUMANO");
        HOST.command(admin, "astralisrp profile class Pirata");
        HOST.command(admin, "astralisrp profile race Sereia");
        // The accented word fails parsing as an unquoted argument, which is the source of the
        // trailing-data reply.
        HOST.command(admin, "astralisrp profile race Anão");
        HOST.command(admin, "astralisrp profile stat sorte 2");
        HOST.command(admin, "astralisrp profile xp -5");
        List<String> sent = told(admin);
        assertTrue(sent.containsAll(List.of("Classe inválida.", "Raça inválida.",
                "Expected whitespace to end one argument, but found trailing data", "Atributos atualizados. Pontos restantes: 5")), sent.toString());
        // Despite the replies, none of these commands changed the stored profile, which still
        // equals the one just created.
        assertEquals(created, Valmera.PROFILE_SERVICE.read(admin));

        HOST.command(admin, "astralisrp profile stat vida 9");
        HOST.command(admin, "astralisrp profile stat def 1");
        PlayerProfileData spent = Valmera.PROFILE_SERVICE.read(admin);
        // Asking for 9 health with 5 points left spends only the 5. The defence request then finds
        // no points left and adds nothing.
        assertEquals(List.of(5, 0, 0), List.of(spent.healthBonus(), spent.defenseBonus(), spent.points()));
    }
}
