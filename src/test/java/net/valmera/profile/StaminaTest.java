/*
 * Covers stamina in combat and in recovery. A shield raised shortly before a blow parries it,
 * draining the attacker and giving the defender a one-time damage bonus. An attacker drained to
 * zero gets exhaustion effects and cannot attack or interact until it recovers. Stat points raise
 * the maximum, and a plain block charges the blocker. The duel, raiseShield and hit helpers place
 * the facing players, time the shield use in ticks and measure the health each blow removes.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.valmera.CombatTestSupport;
import net.valmera.entity.monster.GoblinEntity;
import net.valmera.network.packet.profile.AllocateProfileStatPacket;
import net.valmera.network.packet.profile.PlayerStaminaSyncPacket;
import net.valmera.network.packet.profile.UseStaminaAbilityPacket;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class StaminaTest extends CombatTestSupport {
    /** Two players face to face, the defender (facing east) holding a shield in the off hand. */
    private static ServerPlayer[] duel() {
        ServerPlayer defender = joinApart(false);
        ServerPlayer attacker = joinApart(false);
        // The attacker stands 2 blocks east facing west (yaw 90), and the defender faces east (yaw
        // -90), so blows arrive from in front of the shield.
        attacker.moveTo(defender.getX() + 2.0D, defender.getY(), defender.getZ(), 90.0F, 0.0F);
        defender.setYRot(-90.0F);
        defender.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        return new ServerPlayer[] {defender, attacker};
    }

    /** The defender raises the shield (right click) and holds it up for `ticks` ticks. */
    private static void raiseShield(ServerPlayer defender, int ticks) {
        // Stopping any current use and ticking once restarts the raise, so the tick count given is
        // measured from this raise.
        defender.stopUsingItem();
        HOST.tick(1);
        defender.getOffhandItem().getItem().use(defender.level(), defender, InteractionHand.OFF_HAND);
        HOST.tick(ticks);
    }

    /**
     * Returns the target's health before the attack minus its health after, so 0 means the blow
     * did no damage.
     */
    private float hit(ServerPlayer attacker, LivingEntity target) {
        float before = target.getHealth();
        attacker.invulnerableTime = 0;
        attacker.attack(target);
        return before - target.getHealth();
    }

    @Test
    void aShieldRaisedJustInTimeParriesTheBlow() {
        ServerPlayer[] duel = duel();
        ServerPlayer defender = duel[0];
        ServerPlayer attacker = duel[1];
        // Six ticks after the raise counts as a parry. The block test below holds the shield for
        // 15 ticks and gets a plain block instead.
        raiseShield(defender, 6);
        told(attacker);

        assertEquals(0.0F, hit(attacker, defender));
        assertTrue(attacker.hasEffect(MobEffects.DIG_SLOWDOWN));
        // The parried attacker loses 40 of the 90 stamina it started with.
        assertEquals(90 - 40, lastSent(attacker, PlayerStaminaSyncPacket.class).currentStamina());

        // the parry's reward: the defender's next blow lands 20 % harder, once
        defender.stopUsingItem();
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), defender, 2.0D);
        GoblinEntity other = spawn(ModEntities.GOBLIN.get(), defender, 3.0D);
        // The rewarded blow comes first; the blow on the second goblin is the baseline, so the 1.2
        // ratio also shows the bonus is spent after one hit.
        float rewarded = hit(defender, goblin);
        assertEquals(hit(defender, other) * 1.2F, rewarded, 1.0E-4);
    }

    @Test
    void runningOutOfStaminaLocksThePlayerUntilItRecovers() {
        ServerPlayer[] duel = duel();
        ServerPlayer defender = duel[0];
        ServerPlayer attacker = duel[1];
        // Three parries at 40 each would cost 120 of the 90 available, so stamina stops at 0, as
        // the next assert shows.
        for (int parry = 0; parry < 3; parry++) {
            raiseShield(defender, 6);
            hit(attacker, defender);
        }
        assertEquals(0, lastSent(attacker, PlayerStaminaSyncPacket.class).currentStamina());
        defender.stopUsingItem();
        HOST.tick(1);

        assertTrue(attacker.hasEffect(MobEffects.BLINDNESS));
        assertTrue(attacker.hasEffect(MobEffects.WEAKNESS));
        assertTrue(attacker.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), attacker, 2.0D);
        // With its AI off, the goblin cannot move or strike, so any health change comes only from
        // the attacker's blow.
        goblin.setNoAi(true);
        assertEquals(0.0F, hit(attacker, goblin));
        // While the player is exhausted, right-click item and entity interaction events posted on
        // the bus come back canceled.
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(attacker, InteractionHand.MAIN_HAND)).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(attacker, InteractionHand.MAIN_HAND, goblin)).isCanceled());

        // After 140 ticks (7 s), blindness and weakness are gone and blows deal damage again.
        HOST.tick(140);

        assertFalse(attacker.hasEffect(MobEffects.BLINDNESS));
        assertFalse(attacker.hasEffect(MobEffects.WEAKNESS));
        assertTrue(hit(attacker, goblin) > 0.0F);
    }

    @Test
    void maximumGrowsWithStaminaPointsAndRestingRecoversFaster() {
        ServerPlayer player = joinApart(false);
        createCharacter(player, "Heroi", "Guerreiro", "HUMANO");
        for (int point = 0; point < 5; point++) {
            send(player, new AllocateProfileStatPacket("stamina"));
        }
        // Starting from the 90 the other tests begin with, each of the five points adds one to the
        // maximum.
        assertEquals(95, lastSent(player, PlayerStaminaSyncPacket.class).maxStamina());

        // a higher maximum does not fill the pool: a dash spends 30 of the 90 it held; walking gives 2 every 40 ticks
        player.setSprinting(true);
        player.setDeltaMovement(0.3D, 0.0D, 0.0D);
        send(player, new UseStaminaAbilityPacket(UseStaminaAbilityPacket.ACTION_DASH, 0));
        assertEquals(60, lastSent(player, PlayerStaminaSyncPacket.class).currentStamina());
        // zza is the forward input; setting it to 1 keeps the player walking for the 140 ticks.
        player.zza = 1.0F;
        HOST.tick(140);
        int walked = lastSent(player, PlayerStaminaSyncPacket.class).currentStamina() - 60;
        // A 140-tick span holds three or four 40-tick steps depending on where it starts, so 2 per
        // step gives 6 or 8.
        assertTrue(walked == 6 || walked == 8, "walking gave " + walked);

        // standing still for 3 s adds 5 every 40 ticks on top
        player.zza = 0.0F;
        player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        int before = 60 + walked;
        HOST.tick(140);
        int rested = lastSent(player, PlayerStaminaSyncPacket.class).currentStamina() - before;
        // Over the same 140 ticks, resting must beat walking by at least 8, which is more than one
        // extra 5-point step.
        assertTrue(rested >= walked + 8, "resting gave " + rested);
    }

    @Test
    void blockingWithoutAParryCostsTheBlockerStamina() {
        ServerPlayer[] duel = duel();
        ServerPlayer defender = duel[0];
        GoblinEntity goblin = spawn(ModEntities.GOBLIN.get(), defender, 2.0D);
        goblin.setNoAi(true);
        // Fifteen ticks is past the window that produced parries above, so this hit is only
        // blocked.
        raiseShield(defender, 15);
        told(defender);

        defender.hurt(defender.damageSources().mobAttack(goblin), 6.0F);

        assertEquals(defender.getMaxHealth(), defender.getHealth(), 1.0E-6);
        // No mining fatigue on the goblin shows that no parry was counted.
        assertFalse(goblin.hasEffect(MobEffects.DIG_SLOWDOWN));
        int spent = 90 - lastSent(defender, PlayerStaminaSyncPacket.class).currentStamina();
        // 4 + 8 x (goblin power / defender control); rank E puts every stat of the defender at 10
        double power = goblin.getAttributeValue(Attributes.ATTACK_DAMAGE) * 3.0D;
        double control = 10 * 0.35D + 10 * 0.30D + 10 * 0.25D + 10 * 0.10D;
        // Control works out to 10 × (0.35 + 0.30 + 0.25 + 0.10) = 10. The cost is 4 + 8 × power /
        // 10, rounded up, where power is three times the goblin's attack damage.
        assertEquals((int) Math.ceil(4.0D + power / control * 8.0D), spent);
    }
}
