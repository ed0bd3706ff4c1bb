/*
 * Checks that the open-profile key shows the status screen titled "Status do Personagem" with no
 * createCharacter step beforehand, and that its "Fechar" button leaves no screen open at all.
 */
package net.valmera.client.profile;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.valmera.client.ClientTestSupport;
import org.junit.jupiter.api.Test;

class ProfileKeyTest extends ClientTestSupport {
    @Test
    void theProfileKeyOpensTheCharacterStatusAndFecharClosesIt() {
        play(false);
        press("key.themod.open_profile");
        assertInstanceOf(PlayerProfileInfoScreen.class, MC.screen);
        assertTrue(shown().contains("Status do Personagem"), shown().toString());
        MC.clickWidget("Fechar");
        assertNull(MC.screen);
    }
}
