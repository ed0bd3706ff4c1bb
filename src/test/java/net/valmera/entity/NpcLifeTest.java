/*
 * Checks NPC behaviour that unfolds as the host ticks or as players attack. Covered are eating
 * inventory food when hurt, guard warnings sent as OpenGuardWarningPayload before a guard attacks,
 * walking guards going after anyone who hurts an NPC, and immortal NPCs taking no damage. Also
 * covered are respawning on the home bed after NpcRespawnManager's delay, home beds that only
 * creative mode can break, and sleeping in the home bed at night. Warnings are counted per guard,
 * and the third one turns the guard on the attacker.
 */
package net.valmera.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.valmera.network.ModNetwork;
import net.valmera.network.OpenGuardWarningPayload;
import net.valmera.npc.NpcTestSupport;
import net.valmera.service.NpcRespawnManager;
import org.junit.jupiter.api.Test;

class NpcLifeTest extends NpcTestSupport {
    /**
     * A non-operator two blocks east of the NPC, for the attacks below.
     */
    private static ServerPlayer visitorNear(NpcEntity npc) {
        ServerPlayer player = joinApart(false);
        player.moveTo(npc.getX() + 2.0D, npc.getY(), npc.getZ(), 0.0F, 0.0F);
        return player;
    }

    @Test
    void hurtNpcEatsFoodFromItsInventory() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        npc.getInventoryContainer().setItem(0, new ItemStack(Items.BREAD, 3));
        npc.hurt(npc.damageSources().generic(), 10.0F);
        HOST.tick(40);
        // One of the three bread is eaten within 40 ticks.
        assertEquals(2, npc.getInventoryContainer().getItem(0).getCount());
        // After the 10-point hit and one bread, health ends at 18 and the NPC is no longer hungry.
        assertEquals(18.0F, npc.getHealth(), 1.0E-4F);
        assertFalse(npc.isHungry());
    }

    @Test
    void hittingACreatureNearAGuardBringsThreeWarningsThenTheGuardAttacks() {
        ServerPlayer op = joinApart(true);
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        ServerPlayer player = visitorNear(guard);
        Skeleton skeleton = EntityType.SKELETON.create(player.serverLevel());
        skeleton.moveTo(player.getX() + 1.0D, player.getY(), player.getZ(), 0.0F, 0.0F);
        // Hitting a skeleton next to the guard draws warnings even though the guard itself is
        // untouched.
        player.serverLevel().addFreshEntity(skeleton);
        player.attack(skeleton);
        player.attack(skeleton);
        // Two warnings leave the guard without a target.
        assertNull(guard.getTarget());
        player.attack(skeleton);
        List<OpenGuardWarningPayload> warnings = sent(player, OpenGuardWarningPayload.class);
        assertEquals(List.of(1, 2, 3), warnings.stream().map(OpenGuardWarningPayload::warningCount).toList());
        assertEquals("Rui", warnings.get(0).guardName());
        // The third warning makes the attacker the guard's target.
        assertSame(player, guard.getTarget());
    }

    @Test
    void hittingAGuardOnceWarnsOnce() {
        ServerPlayer op = joinApart(true);
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        ServerPlayer player = visitorNear(guard);
        player.attack(guard);
        // One hit on the guard gives exactly one warning, of count 1.
        assertEquals(List.of(1), sent(player, OpenGuardWarningPayload.class).stream().map(OpenGuardWarningPayload::warningCount).toList());
    }

    @Test
    void hittingAnNpcBeforeSeveralStandingGuardsCountsAsOneWarning() {
        ServerPlayer op = joinApart(true);
        NpcEntity villager = spawn(op, "astralisrp npc spawn");
        List<NpcEntity> guards = List.of(spawn(op, "astralisrp npc spawn guard Rui"), spawn(op, "astralisrp npc spawn guard Ivo"),
                spawn(op, "astralisrp npc spawn guard Leo"));
        guards.forEach(guard -> guard.setCanWalk(false)); // walking guards chase whoever hurts an NPC
        ServerPlayer player = visitorNear(villager);
        player.attack(villager);
        // Each standing guard sends its own first warning, so the player gets three payloads all
        // with count 1 and no guard attacks.
        assertEquals(List.of(1, 1, 1), sent(player, OpenGuardWarningPayload.class).stream().map(OpenGuardWarningPayload::warningCount).toList());
        assertTrue(guards.stream().allMatch(guard -> guard.getTarget() == null));
    }

    @Test
    void hittingAnImmortalGuardWarnsOnEachHitThenTheGuardAttacks() {
        ServerPlayer op = joinApart(true);
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        // An immortal guard still counts each hit toward the three warnings.
        guard.setImmortal(true);
        ServerPlayer player = visitorNear(guard);
        player.attack(guard);
        player.attack(guard);
        assertNull(guard.getTarget());
        player.attack(guard);
        assertEquals(List.of(1, 2, 3), sent(player, OpenGuardWarningPayload.class).stream().map(OpenGuardWarningPayload::warningCount).toList());
        assertSame(player, guard.getTarget());
    }

    @Test
    void hurtingAnNpcSendsTheWalkingGuardsAfterTheAttackerAndImmortalsTakeNoDamage() {
        ServerPlayer op = joinApart(true);
        NpcEntity villager = spawn(op, "astralisrp npc spawn");
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        ServerPlayer player = visitorNear(villager);
        player.attack(villager);
        // The unarmed hit takes one point of health.
        assertEquals(villager.getMaxHealth() - 1.0F, villager.getHealth(), 1.0E-4F);
        // A walking guard targets the attacker at once, on the first hit.
        assertSame(player, guard.getTarget());

        NpcEntity saint = spawn(op, "astralisrp npc spawn");
        saint.setImmortal(true);
        player.attack(saint);
        // An immortal NPC's health is unchanged by the same hit.
        assertEquals(saint.getMaxHealth(), saint.getHealth());
    }

    @Test
    void npcWithAHomeBedComesBackOnItFiveMinutesAfterDyingAndTheBedIsProtected() {
        ServerPlayer op = joinApart(true);
        ServerLevel level = op.serverLevel();
        NpcEntity npc = spawn(op, "astralisrp npc spawn cook Ana");
        BlockPos foot = npc.blockPosition().offset(2, 0, 0);
        placeBed(level, foot);
        asClient(op, () -> ModNetwork.sendSetNpcHome(npc.getUUID()));
        told(op);
        // Outside creative mode the home bed can't be broken, and the player is told why on the
        // action bar.
        assertFalse(op.gameMode.destroyBlock(foot));
        assertEquals(List.of("[action bar] Esta cama é a casa de um NPC. Somente o modo criativo pode quebrá-la."), told(op));
        assertTrue(level.getBlockState(foot).is(BlockTags.BEDS));

        UUID uuid = npc.getUUID();
        npc.hurt(npc.damageSources().generic(), 1000.0F);
        assertTrue(npc.isDeadOrDying());
        // The NPC is checked 20 ticks before the delay and again 20 ticks after it, so the respawn
        // must fall inside that window.
        HOST.tick((int) NpcRespawnManager.RESPAWN_DELAY_TICKS - 20);
        assertFalse(level.getEntity(uuid) instanceof NpcEntity);
        HOST.tick(40);
        NpcEntity back = (NpcEntity) level.getEntity(uuid);
        // The respawned NPC is a new entity with the old UUID, name and profession.
        assertNotSame(npc, back);
        assertEquals(List.of("Ana", NpcProfession.COOK), List.of(back.getName().getString(), back.profession()));
        // It stands at the centre of the bed's foot block, at full health.
        assertEquals(List.of(foot.getX() + 0.5D, foot.getZ() + 0.5D), List.of(back.getX(), back.getZ()));
        assertEquals(back.getMaxHealth(), back.getHealth());

        op.setGameMode(GameType.CREATIVE);
        // In creative mode the same bed breaks and leaves air.
        assertTrue(op.gameMode.destroyBlock(foot));
        assertTrue(level.getBlockState(foot).isAir());
    }

    @Test
    void anNpcAsleepInItsHomeBedAtNightStaysLyingDown() {
        ServerPlayer op = joinApart(true);
        op.teleportTo(HOST.server.overworld(), op.getX(), 64.0D, op.getZ(), 0.0F, 0.0F); // the Void has no night
        ServerLevel level = op.serverLevel();
        NpcEntity npc = spawn(op, "astralisrp npc spawn cook Ana");
        placeBed(level, npc.blockPosition().offset(1, 0, 0));
        asClient(op, () -> ModNetwork.sendSetNpcHome(npc.getUUID()));
        long time = level.getDayTime();
        try {
            // 14000 is night time; the finally block restores the previous time for other tests on
            // the same host.
            level.setDayTime(14000L);
            HOST.tick(40);
            // After 40 ticks the NPC is sleeping in its home bed and lying down.
            assertTrue(npc.isSleeping());
            assertEquals(Pose.SLEEPING, npc.getPose());
        } finally {
            level.setDayTime(time);
        }
    }
}
