/*
 * Checks that killing the mod's RPG monsters credits profile experience to the player who killed
 * them, and that the profile and stamina sync payloads go out. Each test joins a player and spawns
 * a monster near them. It drops the monster's health low and lands one attack, then reads the
 * profile through PROFILE_SERVICE. Expected rewards pass through withIntelligence, because the
 * profile's intelligence scales them.
 */
package net.valmera.entity.monster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.valmera.CombatTestSupport;
import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class RpgMobKillTest extends CombatTestSupport {
    // A rank E profile has INT 10: rewards are multiplied by 1 + 0.02 * 10.
    private static int withIntelligence(int reward) {
        // Example: a reward of 10 becomes round(12.0) = 12, and a reward of 15 becomes 18.
        return (int) Math.round(reward * 1.2D);
    }

    @Test
    void killingAnRpgMobGivesTheKillerProfileExperience() {
        ServerPlayer player = joinApart(false);
        VampireEntity vampire = spawn(ModEntities.VAMPIRE.get(), player, 2.0D);
        vampire.setHealth(1.0F);

        player.attack(vampire);

        assertTrue(vampire.isDeadOrDying());
        // The new player starts with no experience, so the profile total equals the scaled reward
        // alone.
        assertEquals(withIntelligence(vampire.experienceReward()), Valmera.PROFILE_SERVICE.read(player).experience());
        List<String> sent = told(player);
        // Passing the sent lines as the message shows them if a payload is missing.
        assertTrue(sent.contains("payload valmera:player_profile_sync"), sent.toString());
        assertTrue(sent.contains("payload valmera:player_stamina_sync"), sent.toString());
    }

    @Test
    void theGoblinJoinsWithItsStatsAndGivesExperience() {
        ServerPlayer player = joinApart(false);
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), player, 2.0D);

        int level = goblin.goblinLevel();
        // A goblin's level is rolled between 1 and 10 when it joins, and its name carries that
        // level.
        assertTrue(level >= 1 && level <= 10);
        assertEquals("Goblin Rank E LVL: " + level, goblin.getCustomName().getString());
        assertEquals(goblin.goblinHealth(), goblin.getMaxHealth(), 1.0E-6);
        assertEquals(goblin.getMaxHealth(), goblin.getHealth(), 1.0E-6);
        // Attack damage is a base of 2.5 plus 0.75 per strength point; for example, strength 4
        // gives 5.5.
        assertEquals(2.5D + goblin.goblinStrength() * 0.75D, goblin.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0E-6);
        assertTrue(goblin.getItemBySlot(EquipmentSlot.MAINHAND).is(ModItems.GOBLIN_CLUB.get()));

        goblin.setHealth(1.0F);
        player.attack(goblin);

        assertTrue(goblin.isDeadOrDying());
        // The goblin's reward is 6 plus 2 per level before scaling. Level 3 gives 12, which
        // becomes round(14.4) = 14.
        assertEquals(withIntelligence(6 + level * 2), Valmera.PROFILE_SERVICE.read(player).experience());
    }

    @Test
    void levelUpsGrantPointsAndOnlyPlayerKillsCount() {
        ServerPlayer player = joinApart(true);
        // An operator command sets experience to 95, so that one vampire kill carries the profile
        // to level 2 with 5 points to spend.
        HOST.command(player, "astralisrp profile xp 95");
        VampireEntity vampire = spawn(ModEntities.VAMPIRE.get(), player, 2.0D);
        vampire.setHealth(1.0F);
        player.attack(vampire);

        PlayerProfileData levelled = Valmera.PROFILE_SERVICE.read(player);
        assertEquals(95 + withIntelligence(vampire.experienceReward()), levelled.experience());
        assertEquals(2, levelled.level());
        assertEquals(5, levelled.points());

        VampireEntity byMob = spawn(ModEntities.VAMPIRE.get(), player, 4.0D);
        // Kills by another mob and by fall damage credit nothing, so the total stays at the value
        // read after the player's own kill.
        byMob.hurt(byMob.damageSources().mobAttack(spawn(ModEntities.GOBLIN.get(), player, 6.0D)), 1000.0F);
        VampireEntity byFall = spawn(ModEntities.VAMPIRE.get(), player, 8.0D);
        byFall.hurt(byFall.damageSources().fall(), 1000.0F);

        assertTrue(byMob.isDeadOrDying() && byFall.isDeadOrDying());
        assertEquals(levelled.experience(), Valmera.PROFILE_SERVICE.read(player).experience());
    }
}
