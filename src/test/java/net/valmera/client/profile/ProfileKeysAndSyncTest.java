/*
 * Exercises the profile's key bindings and server-to-client payloads: race ability keys, the
 * stamina charge-and-dash key, the stamina HUD, the profile edit payload and the rebirth items'
 * selection screens. Each test logs a player in so the login syncs reach the client, saves a
 * character, and then acts through key presses, screen clicks or payloads sent by the server.
 * Results are read from the server profile, the player's state or the drawn lines returned by
 * shown().
 */
package net.valmera.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.valmera.ModItems;
import net.valmera.Valmera;
import net.valmera.abilities.race.PlayerRace;
import net.valmera.client.screen.classselect.ClassSelectionScreen;
import net.valmera.client.screen.race.RaceSelectionScreen;
import net.valmera.network.PlayerStaminaSyncPayload;
import net.valmera.network.packet.profile.OpenProfileEditScreenPacket;
import org.junit.jupiter.api.Test;

class ProfileKeysAndSyncTest extends ProfileClientTestSupport {
    /**
     * Returns the key code bound to a named mapping, so tests press the physical key and go
     * through the same input path a player does.
     */
    private static int key(String mapping) {
        return MC.findKeyMapping(mapping).getKey().getValue();
    }

    @Test
    void theRaceAbilityKeysAskTheServerForTheFirstAndSecondAbility() {
        ServerPlayer goblin = login();
        createCharacter("Grik", "Guerreiro", "GOBLIN");
        // Drops what login and the save sent, so told() below returns only the replies to the key
        // presses.
        goblin.connection.drainSent();

        press("key.themod.race_ability_two");
        // A goblin has no second active ability, so the server answers with an action-bar message
        // alone; the first ability is checked by its effect on the server player.
        assertEquals(List.of("[action bar] Esta raça não possui habilidade ativa 2."), told(goblin));
        press("key.themod.race_ability_one");
        assertTrue(goblin.hasEffect(MobEffects.DAMAGE_RESISTANCE));

        // With any screen open the ability key must do nothing: press and release are each
        // followed by a tick, and the player must have been sent nothing.
        MC.setScreen(new PlayerProfileInfoScreen());
        goblin.connection.drainSent();
        int z = key("key.themod.race_ability_one");
        MC.keyPress(z);
        tick(1);
        MC.keyRelease(z);
        tick(1);
        assertEquals(List.of(), told(goblin), "not while a screen is open");
    }

    @Test
    void holdingTheStaminaKeyStillChargesALeapAndReleasingItWhileSprintingDashes() {
        ServerPlayer player = login();
        createCharacter("Salta", "Guerreiro", "HUMANO");
        // The same key charges a leap while held and dashes when released during a sprint.
        int r = key("key.themod.stamina_action");

        MC.keyPress(r);
        // After 20 ticks (1 s) no stage numeral is drawn; after 45 ticks in total the 2 s
        // threshold of 40 ticks has passed and stage "I" shows.
        tick(20);
        assertFalse(shown().contains("I"), "no charge stage before 2 s");
        tick(25);
        assertTrue(shown().contains("I"), "stage one of the charge: " + shown());
        MC.keyRelease(r);
        tick(1);
        // The charged release sets an upward speed of 0.82 on the server; one more client tick
        // lets the stamina sync arrive, reading 60/90 from a full 90.
        assertEquals(0.82D, player.getDeltaMovement().y, 1.0E-6, "the leap charged for 2 s");
        MC.tick();
        assertTrue(shown().contains("60/90"), shown().toString());

        // A 10-tick press stays below the charge threshold, so the release asks for nothing and
        // the bar still reads 60/90.
        MC.keyPress(r);
        tick(10);
        MC.keyRelease(r);
        tick(1);
        assertTrue(shown().contains("60/90"), "a short press asks for nothing: " + shown());

        // The dash is checked on a second freshly logged-in character; a yaw of -90 faces +x,
        // matching the eastward motion set next.
        ServerPlayer runner = login();
        createCharacter("Corre", "Guerreiro", "HUMANO");
        // the stand-in has no client movement: the run east is what the client would have reported
        runner.setYRot(-90.0F);
        runner.setSprinting(true);
        runner.setDeltaMovement(0.3D, 0.0D, 0.0D);
        int forward = MC.options.keyUp.getKey().getValue();
        MC.keyPress(forward);
        MC.keyPress(r);
        tick(1);
        MC.keyRelease(r);
        // The run is set again after the release, before the tick that carries the dash, so the
        // dash starts from the same 0.3 east speed and ends at an x speed of 1.15.
        runner.setDeltaMovement(0.3D, 0.0D, 0.0D);
        MC.tick();
        MC.keyRelease(forward);
        assertEquals(1.15D, runner.getDeltaMovement().x, 1.0E-6, "the dash");
        MC.tick();
        assertTrue(shown().contains("60/90"), shown().toString());
    }

    @Test
    void theHudShowsStaminaWhileItIsNotFullAndBrieflyAfterFilling() {
        ServerPlayer player = login();
        // the older sync payload reaches the same HUD state
        PacketDistributor.sendToPlayer(player, new PlayerStaminaSyncPayload(90, 25, 0));
        tick(1);
        assertTrue(shown().contains("25/90"), shown().toString());

        createCharacter("Cheia", "Guerreiro", "HUMANO");
        assertTrue(shown().contains("90/90"), "the server's sync after the save: " + shown());
        // 61 ticks after the save's full-bar sync the 90/90 line is gone; a full bar is shown only
        // briefly.
        tick(61);
        assertFalse(shown().contains("90/90"), "hidden a while after filling: " + shown());
    }

    @Test
    void theProfileEditPayloadOpensTheCharacterScreenLockedForAMadeCharacter() {
        ServerPlayer player = login();
        createCharacter("Edda", "Guerreiro", "HUMANO");
        // With false as its first value the payload opens nothing; with true it opens the edit
        // screen.
        PacketDistributor.sendToPlayer(player, new OpenProfileEditScreenPacket(false, false));
        tick(1);
        assertNull(MC.screen);

        PacketDistributor.sendToPlayer(player, new OpenProfileEditScreenPacket(true, false));
        tick(1);
        assertInstanceOf(PlayerProfileScreen.class, MC.screen);
        assertTrue(shown().containsAll(List.of("Editar Personagem", "Edda", "Salvar alterações")), shown().toString());
        // For an already made character both the name field and the race button are drawn
        // inactive.
        assertFalse(field("Digite o nome do personagem").active, "the name is fixed once created");
        assertFalse(MC.findWidget("Humano (Padrão)").active);
    }

    @Test
    void aRebirthItemOpensTheChoiceAndTheChosenRaceOrClassIsSentToTheServer() {
        ServerPlayer player = login();
        createCharacter("Renn", "Guerreiro", "HUMANO");
        // The item is used through the server's game mode, and a tick brings the race choice
        // screen to the client.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_REBIRTH.get()));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        tick(1);
        assertInstanceOf(RaceSelectionScreen.class, MC.screen);
        pick("Goblin");
        MC.clickWidget("Selecionar");
        tick(1);
        assertNull(MC.screen);
        assertEquals(PlayerRace.GOBLIN, Valmera.PROFILE_SERVICE.read(player).race());

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RACE_REBIRTH.get()));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        tick(1);
        // "Híbrido" leads to two lineage screens in turn; the order of the picks gives the primary
        // then the secondary race, as the final assert checks.
        pick("Híbrido");
        MC.clickWidget("Selecionar");
        assertInstanceOf(LineageSelectionScreen.class, MC.screen);
        pick("Anão");
        MC.clickWidget("Selecionar");
        assertInstanceOf(LineageSelectionScreen.class, MC.screen);
        pick("Orc");
        MC.clickWidget("Selecionar");
        tick(1);
        assertNull(MC.screen);
        var hybrid = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of(PlayerRace.HIBRIDO, PlayerRace.ANAO, PlayerRace.ORC),
                List.of(hybrid.race(), hybrid.hybridPrimaryRace(), hybrid.hybridSecondaryRace()));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CLASS_REBIRTH.get()));
        player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
        tick(1);
        assertInstanceOf(ClassSelectionScreen.class, MC.screen);
        // "Mago" asks for two schools before anything is sent; the click order sets school one and
        // school two.
        pick("Mago");
        MC.clickWidget("Selecionar");
        MC.clickWidget("Sangue");
        MC.clickWidget("Natureza");
        MC.clickWidget("Confirmar elementos");
        tick(1);
        assertNull(MC.screen);
        var mage = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(List.of("Mago", "Sangue", "Natureza"), List.of(mage.characterClass(), mage.mageSchoolOne(), mage.mageSchoolTwo()));
    }
}
