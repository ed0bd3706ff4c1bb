/*
 * Drives the three rebirth items. A points rebirth used from the hand refunds spent points at
 * once. Race and class rebirths only open a screen, and they take effect when a
 * ProfileRebirthPacket with a matching race: or class: choice arrives while that item is still
 * held. Choices are pipe-separated and accept lower-case and English names, as the traces show.
 * Refused requests leave the profile and the held stacks unchanged.
 */
package net.valmera.network.packet.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.valmera.HostTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class ProfileRebirthPacketTest extends HostTestSupport {
    /**
     * Returns the same stack it puts in the hand, so the test can watch that instance's count drop
     * as the item is consumed.
     */
    private static ItemStack hold(ServerPlayer player, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    @Test
    void rebirthItemsRefundPointsAndChangeRaceAndClassThroughTheirScreens() {
        ServerPlayer player = join(false);
        createCharacter(player, "Sol", "Guerreiro", "HUMANO");
        // Two points are spent here; the refund below brings points back to five and spent points
        // to zero.
        send(player, new AllocateProfileStatPacket("strength"));
        send(player, new AllocateProfileStatPacket("defense"));

        ItemStack points = hold(player, new ItemStack(ModItems.POINTS_REBIRTH.get(), 2));
        // Using the points rebirth costs one of the two stacked items, leaving a count of 1.
        useMainHand(player);
        PlayerProfileData refunded = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of(5, 0), List.of(refunded.points(), refunded.spentAttributePoints()));
        assertEquals(1, points.getCount());
        // The result is thrown away so that the next exact-list check sees only the screen
        // payload.
        told(player);

        ItemStack race = hold(player, new ItemStack(ModItems.RACE_REBIRTH.get()));
        useMainHand(player);
        assertEquals(List.of("payload valmera:open_rebirth_screen"), told(player));
        // Format race:HIBRIDO|primary|secondary; hibrido, VAMPIRO and elfos resolve to HIBRIDO,
        // VAMPIRO and ELFOS, and the message lists both lineages.
        send(player, new ProfileRebirthPacket("race:hibrido|VAMPIRO|elfos"));
        PlayerProfileData hybrid = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of(PlayerRace.HIBRIDO, PlayerRace.VAMPIRO, PlayerRace.ELFOS),
                List.of(hybrid.race(), hybrid.hybridPrimaryRace(), hybrid.hybridSecondaryRace()));
        // The single race rebirth is used up by the accepted choice.
        assertTrue(race.isEmpty());
        assertTrue(told(player).contains("Rebirth de Raça concluído: Híbrido (Vampiro + Elfo)"));

        ItemStack characterClass = hold(player, new ItemStack(ModItems.CLASS_REBIRTH.get()));
        useMainHand(player);
        assertEquals(List.of("payload valmera:open_rebirth_screen"), told(player));
        // class:mago|fire|Gelo gives Mago with schools Fogo and Gelo, while the five points and
        // the name Sol carry over.
        send(player, new ProfileRebirthPacket("class:mago|fire|Gelo"));
        PlayerProfileData mage = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of("Mago", "Fogo", "Gelo"), List.of(mage.characterClass(), mage.mageSchoolOne(), mage.mageSchoolTwo()));
        assertEquals(List.of(5, "Sol"), List.of(mage.points(), mage.name()));
        assertTrue(characterClass.isEmpty());
        List<String> sent = told(player);
        assertTrue(sent.contains("Rebirth de Classe concluído: Mago (Fogo + Gelo)"), sent.toString());
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
    }

    @Test
    void rebirthNeedsTheItemInHandAndAValidChoice() {
        ServerPlayer player = join(false);
        PlayerProfileData created = createCharacter(player, "Sol", "Guerreiro", "HUMANO");
        // With no rebirth held, each race, class or points action is refused with a message naming
        // the item it needs, and the unknown dance gets the generic refusal.
        for (String action : List.of("race:ORC", "class:Bardo", "points", "race", "dance")) {
            send(player, new ProfileRebirthPacket(action));
        }
        ItemStack race = hold(player, new ItemStack(ModItems.RACE_REBIRTH.get()));
        // With the race item held, a hybrid with the same lineage twice, a hybrid with only one
        // lineage and an unknown race all get the same refusal.
        send(player, new ProfileRebirthPacket("race:HIBRIDO|ORC|ORC"));
        send(player, new ProfileRebirthPacket("race:HIBRIDO|ORC"));
        send(player, new ProfileRebirthPacket("race:Sereia"));
        ItemStack characterClass = hold(player, new ItemStack(ModItems.CLASS_REBIRTH.get()));
        // A mage with the same element twice, fire and fogo both being Fogo, and an unknown class
        // are refused.
        send(player, new ProfileRebirthPacket("class:Mago|fire|fogo"));
        send(player, new ProfileRebirthPacket("class:Pirata"));
        assertEquals(List.of(
                "Segure um Rebirth de Raça para usar.",
                "Segure um Rebirth de Classe para usar.",
                "Segure um Rebirth de Pontos para usar.",
                "Segure um Rebirth de Raça para usar.",
                "Rebirth inválido.",
                "Raça ou linhagens inválidas para este rebirth.",
                "Raça ou linhagens inválidas para este rebirth.",
                "Raça ou linhagens inválidas para este rebirth.",
                "Classe ou elementos de Mago inválidos para este rebirth.",
                "Classe ou elementos de Mago inválidos para este rebirth."), told(player));
        assertEquals(created, Valmera.PROFILE_SERVICE.read(player));
        // Neither item was consumed by the refused requests.
        assertEquals(List.of(1, 1), List.of(race.getCount(), characterClass.getCount()));

        // In creative with an empty hand, the bare race action that was refused above goes through
        // and resets the profile to need setup, clearing the name but keeping five points.
        player.setGameMode(GameType.CREATIVE);
        hold(player, ItemStack.EMPTY);
        send(player, new ProfileRebirthPacket("race"));
        PlayerProfileData reset = Valmera.PROFILE_SERVICE.read(player);
        assertTrue(reset.needsSetup());
        assertEquals(List.of("", 5), List.of(reset.name(), reset.points()));
    }
}
