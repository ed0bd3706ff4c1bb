package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import org.junit.jupiter.api.Test;

class ProfileLoginTest extends HostTestSupport {
    @Test
    void loginLoadsTheStoredProfileAppliesItAndSyncsIt() {
        ServerPlayer player = HOST.join("Aria", false);
        List<String> sent = told(player);
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
        assertTrue(sent.contains("payload valmera:player_stamina_sync"), sent.toString());
        assertTrue(Valmera.PROFILE_SERVICE.read(player).needsSetup());
        assertEquals(20.0D, player.getAttributeValue(Attributes.MAX_HEALTH), 1.0E-6);
    }
}
