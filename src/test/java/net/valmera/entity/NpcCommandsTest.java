/*
 * Runs the `astralisrp npc` and `astralisrp admin` commands for operator and plain players, and
 * reads back the chat replies with `told` and the spawned NPCs with `newestNpcNear` or `spawn`.
 * Each reply check expects exactly one line, so `told` gives only what arrived since its previous
 * call. Two tests copy an NPC through `saveWithoutId` and `load` into a fresh entity to prove the
 * state survives a reload. The last test checks that old persistent data under "themod_npc" is
 * converted when the NPC first enters the world.
 */
package net.valmera.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.valmera.admin.AdminModeService;
import net.valmera.npc.NpcTestSupport;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class NpcCommandsTest extends NpcTestSupport {
    @Test
    void operatorSpawnsNpcsTwoBlocksAheadKeepingTheProfessionTyped() {
        ServerPlayer op = joinApart(true);
        // With no arguments the NPC gets the default name "NPC" and the VILLAGER profession.
        HOST.command(op, "astralisrp npc spawn");
        assertEquals(List.of("NPC criado."), told(op));
        NpcEntity npc = newestNpcNear(op);
        assertEquals("NPC", npc.getName().getString());
        // Only z is compared: the NPC stands two blocks from the player along z.
        assertEquals(op.getZ() + 2.0D, npc.getZ(), 1.0E-6);
        assertEquals(NpcProfession.VILLAGER, npc.profession());

        // The Portuguese word "guarda" selects GUARD, and every later word becomes part of the
        // name, so "Bob da Silva" keeps its spaces.
        HOST.command(op, "astralisrp npc spawn guarda Bob da Silva");
        assertEquals(List.of("NPC criado: Bob da Silva / Guarda"), told(op));
        NpcEntity guard = newestNpcNear(op);
        assertEquals("Bob da Silva", guard.getName().getString());
        assertEquals(NpcProfession.GUARD, guard.profession());
        assertEquals("guard", guard.aiProfile());
        // A guard gets the "guard" AI profile, can walk and has stats on.
        assertTrue(guard.canWalk() && guard.statsEnabled());
    }

    @Test
    void aFrozenGuardStaysFrozenAfterTheWorldReloads() {
        ServerPlayer op = joinApart(true);
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        HOST.command(op, "astralisrp admin freezenpcs true");
        // The copy is never added to the level, so only the saved tag decides its state.
        NpcEntity reloaded = ModEntities.NPC.get().create(op.serverLevel());
        reloaded.load(guard.saveWithoutId(new CompoundTag()));
        assertEquals("guard", reloaded.aiProfile());
        // Freezing turns stats off, and that survives the save and load.
        assertFalse(reloaded.statsEnabled());
    }

    @Test
    void npcAndAdminCommandsAreForOperatorsOnly() {
        ServerPlayer player = joinApart(false);
        // Both commands are sent by a plain player and neither has any effect: no NPC appears
        // within 8 blocks and admin mode stays off.
        HOST.command(player, "astralisrp npc spawn");
        HOST.command(player, "astralisrp admin mode true");
        assertTrue(player.serverLevel().getEntitiesOfClass(NpcEntity.class, player.getBoundingBox().inflate(8.0D)).isEmpty());
        assertFalse(AdminModeService.isAdminMode(player));
    }

    @Test
    void adminModeHealsAndFreezesTheNpcsAround() {
        ServerPlayer op = joinApart(true);
        NpcEntity first = spawn(op, "astralisrp npc spawn");
        NpcEntity second = spawn(op, "astralisrp npc spawn cook Ana");
        HOST.command(op, "astralisrp admin mode true");
        assertEquals(List.of("Modo administrador ativado."), told(op));
        assertTrue(AdminModeService.isAdminMode(op));

        // Each NPC loses 6 health so the heal has something to restore; the reply counts both
        // NPCs.
        first.hurt(first.damageSources().generic(), 6.0F);
        second.hurt(second.damageSources().generic(), 6.0F);
        HOST.command(op, "astralisrp admin healnpcs");
        assertEquals(List.of("NPCs curados: 2"), told(op));
        assertEquals(first.getMaxHealth(), first.getHealth());
        assertEquals(second.getMaxHealth(), second.getHealth());

        HOST.command(op, "astralisrp admin freezenpcs true");
        assertEquals(List.of("NPCs alterados: 2"), told(op));
        // Freezing turns stats off and sets NoAi on both NPCs; unfreezing reverses both.
        assertFalse(first.statsEnabled());
        assertTrue(first.isNoAi() && second.isNoAi());
        HOST.command(op, "astralisrp admin freezenpcs false");
        assertEquals(List.of("NPCs alterados: 2"), told(op));
        assertTrue(first.statsEnabled() && !first.isNoAi());

        HOST.command(op, "astralisrp admin mode false");
        assertEquals(List.of("Modo administrador desativado."), told(op));
        assertFalse(AdminModeService.isAdminMode(op));
    }

    @Test
    void firstJoinAppliesTheLegacyNpcDataOnceAndTakesTheNearBedAsHome() {
        ServerPlayer op = joinApart(true);
        ServerLevel level = op.serverLevel();
        // The bed's foot is 2 blocks along x and 3 along z from the player; its head is
        // `foot.north()`, one block toward negative z.
        BlockPos foot = op.blockPosition().offset(2, 0, 3);
        placeBed(level, foot);
        NpcEntity npc = ModEntities.NPC.get().create(level);
        // The NPC stands 3 blocks along z from the player, next to the bed.
        npc.moveTo(op.getX(), op.getY(), op.getZ() + 3.0D, 0.0F, 0.0F);
        CompoundTag legacy = new CompoundTag();
        legacy.putString("name", "Tora");
        legacy.putString("occupation", "Ferreiro");
        legacy.putBoolean("immortal", true);
        // The old data sits under "themod_npc" and is only read once the NPC is added to the
        // level.
        npc.getPersistentData().put("themod_npc", legacy);
        level.addFreshEntity(npc);

        assertEquals("Tora", npc.getName().getString());
        // The occupation "Ferreiro" maps to BLACKSMITH.
        assertEquals(NpcProfession.BLACKSMITH, npc.profession());
        assertTrue(npc.immortal());
        CompoundTag root = npc.getPersistentData().getCompound("themod_npc");
        BlockPos head = foot.north();
        // The home is stored as the bed head's coordinates in "home_x", "home_y" and "home_z".
        assertEquals(List.of(head.getX(), head.getY(), head.getZ()), List.of(root.getInt("home_x"), root.getInt("home_y"), root.getInt("home_z")));
        // The "initialized" flag under "themod_npc_runtime" marks the old data as already applied.
        assertTrue(npc.getPersistentData().getCompound("themod_npc_runtime").getBoolean("initialized"));

        // The profession is changed after conversion; if the old data were applied again, the
        // reload would return to BLACKSMITH.
        npc.setProfession(NpcProfession.COOK);
        NpcEntity reloaded = ModEntities.NPC.get().create(level);
        reloaded.load(npc.saveWithoutId(new CompoundTag()));
        // The original is discarded before the copy is added, because the copy keeps the same UUID
        // and a server level refuses a second entity with an id it already holds.
        npc.discard();
        level.addFreshEntity(reloaded);
        assertEquals(NpcProfession.COOK, reloaded.profession());
    }
}
