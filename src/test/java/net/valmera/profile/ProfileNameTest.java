/*
 * Checks that creating a character stores its name in the player's persistent data and shows it as
 * the custom name, display name and tab-list name. It then checks that a race rebirth, sent as a
 * packet while the rebirth item is held, removes all of these again. A second player watches so
 * the test can confirm that the name change reaches other clients.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModItems;
import net.valmera.network.packet.profile.ProfileRebirthPacket;
import org.junit.jupiter.api.Test;

class ProfileNameTest extends HostTestSupport {
    @Test
    void theCharacterNameBecomesThePlayersShownNameUntilARaceRebirthClearsIt() {
        // The observer joins before the player, so it is already online to receive the name
        // payload and the player-info update when the character is created.
        ServerPlayer observer = join(false);
        ServerPlayer player = join(false);
        createCharacter(player, "Lyra", "Guerreiro", "HUMANO");

        assertEquals("Lyra", player.getPersistentData().getString("fakename"));
        assertEquals("Lyra E", player.getCustomName().getString());
        assertTrue(player.isCustomNameVisible());
        assertEquals("Lyra [E]", player.getDisplayName().getString());
        assertEquals("Lyra [E]", player.getTabListDisplayName().getString());
        List<String> seen = told(observer);
        assertTrue(seen.contains("payload valmera:fakename"), seen.toString());
        assertTrue(seen.contains("packet ClientboundPlayerInfoUpdatePacket"), seen.toString());

        // The rebirth packet is handled with the rebirth item in the main hand. The assertions
        // below check that both stored keys are gone and that the shown names fall back to the
        // account name.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_REBIRTH.get()));
        send(player, new ProfileRebirthPacket("race"));
        assertFalse(player.getPersistentData().contains("fakename"));
        assertFalse(player.getPersistentData().contains("profile_name"));
        assertNull(player.getCustomName());
        assertEquals(player.getGameProfile().getName(), player.getDisplayName().getString());
        assertNull(player.getTabListDisplayName());
    }
}
