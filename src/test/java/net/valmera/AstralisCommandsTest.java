/*
 * Each test types /valmera commands through HOST.command, as an operator or as a plain player, and
 * compares the lines that told returns. told drains the connection, so each call sees only what
 * was sent after the previous call. All tests share one running server and world. Tests that spawn
 * mobs or create gates first move their player to an x of its own (300, 400, 500 to 520, 600 to
 * 640). The gate names are built from the player's name, which join makes unique on each call.
 */
package net.valmera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.valmera.entity.monster.VampireEntity;
import net.valmera.quest.NpcQuestService;
import org.junit.jupiter.api.Test;

/** The /valmera tree (root AstralisCommands, registered by Valmera) typed as a player types it. */
class AstralisCommandsTest extends HostTestSupport {
    @Test
    void statsSetGetAndXpOnSelfAndOnATarget() {
        ServerPlayer op = join(true);
        ServerPlayer target = join(false);
        String name = target.getGameProfile().getName();

        // The target is named last. Besides the sender's confirmation, the target is sent a
        // profile sync payload, and its stored profile reads back 20.
        HOST.command(op, "valmera stats set strength 20 " + name);
        assertTrue(told(op).contains("Definido strength de " + name + " para 20"));
        assertTrue(told(target).contains("payload valmera:player_profile_sync"));
        assertEquals(20, Valmera.PROFILE_SERVICE.read(target).strength());
        // The get form takes the player before the stat. The reply is exactly one line because
        // told already drained the output of set.
        HOST.command(op, "valmera stats " + name + " strength get");
        assertEquals(List.of(name + " strength = 20"), told(op));

        // With no player named, the xp goes to the sender; 50 xp is level 1 in the reply.
        HOST.command(op, "valmera stats xp add 50");
        assertTrue(told(op).contains("Adicionado 50 de xp para " + op.getGameProfile().getName() + ". XP total=50 nivel=1"));
        HOST.command(op, "valmera stats list");
        // Only part of the line is checked: the sender's stamina and intelligence, never set, read
        // 10, and points stay 0 at level 1.
        assertTrue(told(op).contains("stamina=10 intelligence=10 xp=50 lvl=1 points=0"));
    }

    @Test
    void managersSendTheirOpenPayloads() {
        ServerPlayer op = join(true);
        HOST.command(op, "valmera items");
        // With nothing in hand, the command only answers with a message and sends no payload.
        assertEquals(List.of("Segure um item em uma das mãos para abrir o gerenciador."), told(op));
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        HOST.command(op, "valmera items");
        assertEquals(List.of("payload valmera:item_manager_open"), told(op));

        // Pitch 90 points the view straight down at the ground before the block manager is opened.
        op.connection.teleport(0.5D, 65.0D, 0.5D, 0.0F, 90.0F);
        HOST.command(op, "valmera blocks");
        assertEquals(List.of("payload valmera:block_manager_open"), told(op));

        op.connection.teleport(300.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        HOST.command(op, "valmera mobs spawn vampire");
        // From z -3.5 with yaw 0, the player faces south (+z), toward the vampire spawned at z
        // 0.5.
        op.connection.teleport(300.5D, 65.0D, -3.5D, 0.0F, 0.0F);
        told(op);
        HOST.command(op, "valmera mobs");
        assertEquals(List.of("payload valmera:mob_manager_open"), told(op));

        HOST.command(op, "valmera dimension");
        assertEquals(List.of("payload valmera:dimension_manager_open"), told(op));
        // Vampires within 8 blocks are discarded so they do not linger in the shared world.
        op.level().getEntitiesOfClass(VampireEntity.class, op.getBoundingBox().inflate(8.0D)).forEach(VampireEntity::discard);
    }

    @Test
    void mobSpawnCreatesAnRpgMobAtTheRequestedLevel() {
        ServerPlayer op = join(true);
        op.connection.teleport(400.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        HOST.command(op, "valmera mobs spawn vampire 7");
        assertEquals(List.of("Spawnado vampire no nível 7."), told(op));
        // A box one block around the player's block position is enough, because the vampire was
        // spawned where the player stands.
        List<VampireEntity> spawned = op.level().getEntitiesOfClass(VampireEntity.class, new AABB(op.blockPosition()).inflate(1.0D));
        assertEquals(1, spawned.size());
        assertEquals(7, spawned.get(0).rpgLevel());

        HOST.command(op, "valmera mobs spawn dragao");
        // An unknown mob name is answered with a message, not with a parse error.
        assertEquals(List.of("Mob RPG inválido: dragao"), told(op));
        spawned.forEach(VampireEntity::discard);
    }

    @Test
    void gateCreateConnectAndTheTickTeleportsAPlayerStandingInAnActiveGate() {
        ServerPlayer op = join(true);
        // Names built from the unique player name keep these gates from clashing with gates of
        // other tests.
        String a = op.getGameProfile().getName() + "A";
        String b = op.getGameProfile().getName() + "B";
        op.connection.teleport(500.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        HOST.command(op, "valmera gate create " + a + " blue");
        // The reply shows the defaults: size 4x4, facing South and rotation 0 for a player at yaw
        // 0, at the player's block 500 65 0.
        assertEquals(List.of("Gate " + a + " spawned at block 500 65 0 | color=blue | size=4x4 | facing=South | rotation=0"), told(op));
        op.connection.teleport(520.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        HOST.command(op, "valmera gate create " + b + " red 3");
        // Creating B again under the same name fails. Only the last reply line is compared,
        // because the size-3 create also replied.
        HOST.command(op, "valmera gate create " + b + " green");
        List<String> created = told(op);
        assertEquals("Gate name_id already exists: " + b, created.get(created.size() - 1));
        HOST.command(op, "valmera gate connect " + a + " " + b);
        assertEquals(List.of("Connected gate " + a + " <-> " + b), told(op));

        // The player still stands in gate B at x 520.5; while B is off, 8 ticks leave the player
        // there.
        HOST.command(op, "valmera gate off " + b);
        HOST.tick(8);
        assertEquals(520.5D, op.getX(), 1.0E-6);
        HOST.command(op, "valmera gate on " + b);
        // Once B is on, 4 ticks are enough to move the player to A's side: x 500.5 and z 3.5,
        // three blocks south of the z 0.5 where A was made.
        HOST.tick(4);
        assertEquals(500.5D, op.getX(), 1.0E-6);
        assertEquals(3.5D, op.getZ(), 1.0E-6);

        told(op);
        HOST.command(op, "valmera gate remove " + a);
        // Removing a connected gate also removes its partner, and the reply names both gates.
        assertEquals(List.of("Removed gate " + a + " and connected gate " + b), told(op));
    }

    @Test
    void gateConnectToANewGateDropsTheOldPartnersLink() {
        ServerPlayer op = join(true);
        String name = op.getGameProfile().getName();
        for (String gate : List.of("A", "B", "C")) {
            // indexOf gives 0, 1 and 2, which places A, B and C at x 600.5, 620.5 and 640.5.
            op.connection.teleport(600.5D + 20.0D * "ABC".indexOf(gate), 65.0D, 0.5D, 0.0F, 0.0F);
            HOST.command(op, "valmera gate create " + name + gate + " blue");
        }
        HOST.command(op, "valmera gate connect " + name + "A " + name + "B");
        HOST.command(op, "valmera gate connect " + name + "A " + name + "C");
        told(op);

        HOST.command(op, "valmera gate remove " + name + "B");
        // B lost its link when A was connected to C, so removing B removes only B.
        assertEquals(List.of("Removed gate " + name + "B"), told(op));
        HOST.command(op, "valmera gate remove " + name + "A");
        // A is still linked to C, so removing A also removes C.
        assertEquals(List.of("Removed gate " + name + "A and connected gate " + name + "C"), told(op));
    }

    @Test
    void questsListsTheAcceptedQuestsForAnyPlayer() {
        // A plain player may run quests; with no stored states it prints the header and a line
        // saying there is none.
        ServerPlayer player = join(false);
        HOST.command(player, "valmera quests");
        assertEquals(List.of("Quests aceitas:", "Nenhuma quest aceita."), told(player));

        // State is built by hand in the layout the command reads. One objective snapshot and one
        // progress entry are joined by index 0, which makes the line "label: value/count", here
        // 2/5.
        CompoundTag objective = new CompoundTag();
        objective.putInt("index", 0);
        objective.putInt("count", 5);
        objective.putString("type", "KILL");
        objective.putString("target", "minecraft:wolf");
        objective.putString("label", "Matar mobs minecraft:wolf");
        CompoundTag progress = new CompoundTag();
        progress.putInt("index", 0);
        progress.putInt("value", 2);
        CompoundTag state = new CompoundTag();
        state.putString("quest_id", "lobos");
        state.putString("quest_name", "Caça aos lobos");
        state.putBoolean("active", true);
        state.put("objective_snapshot", listOf(objective));
        state.put("progress", listOf(progress));
        player.getPersistentData().put("npc_quest_states", listOf(state));

        HOST.command(player, "valmera quests");
        assertEquals(List.of("Quests aceitas:", "- Caça aos lobos [lobos]", "  Matar mobs minecraft:wolf: 2/5"), told(player));

        // A quest started through NpcQuestService with no NPC is listed after the stored quest, on
        // its own line marked [ATIVA].
        NpcQuestService.startQuest(player, null, "caca_aos_ursos");
        told(player);
        HOST.command(player, "valmera quests");
        assertEquals(List.of("Quests aceitas:", "- Caça aos lobos [lobos]", "  Matar mobs minecraft:wolf: 2/5",
                "[ATIVA] caca_aos_ursos — Quest"), told(player));
    }

    @Test
    void portalGameruleIsStoredAndRulesNetherPortalIgnition() throws Exception {
        ServerPlayer op = join(true);
        HOST.command(op, "valmera gamerule can_travel_nether false");
        assertEquals(List.of("Definido can_travel_nether = false"), told(op));
        HOST.command(op, "valmera gamerule can_travel_nether");
        assertEquals(List.of("can_travel_nether = false"), told(op));
        // The rule is kept in a properties file in the config directory, which is read back here
        // as text.
        Path file = FMLPaths.CONFIGDIR.get().resolve("themod-portals.properties");
        assertTrue(Files.readString(file).contains("can_travel_nether=false"));
        BlockEvent.PortalSpawnEvent ignition = new BlockEvent.PortalSpawnEvent(HOST.server.overworld(), BlockPos.ZERO, Blocks.FIRE.defaultBlockState());
        // While the rule is false, a posted portal spawn event comes back canceled, so fire cannot
        // light a nether portal.
        assertTrue(NeoForge.EVENT_BUS.post(ignition).isCanceled());

        HOST.command(op, "valmera gamerule can_travel_nether true");
        assertTrue(Files.readString(file).contains("can_travel_nether=true"));
        // A fresh event is built because the first event is already canceled.
        BlockEvent.PortalSpawnEvent again = new BlockEvent.PortalSpawnEvent(HOST.server.overworld(), BlockPos.ZERO, Blocks.FIRE.defaultBlockState());
        assertFalse(NeoForge.EVENT_BUS.post(again).isCanceled());
    }

    @Test
    void nonOperatorIsRefusedAndBadArgumentsAreReported() {
        ServerPlayer player = join(false);
        HOST.command(player, "valmera items");
        // The operator-only branch is hidden from a plain player, so parsing fails at items and
        // the error points there.
        assertEquals(List.of("Incorrect argument for command", "valmera items<--[HERE]"), told(player));

        ServerPlayer op = join(true);
        HOST.command(op, "valmera mobs spawn vampire 500");
        // The level argument is capped at 100, and the echoed input is cut down to its end.
        assertEquals(List.of("Integer must not be more than 100, found 500", "...n vampire 500<--[HERE]"), told(op));
        HOST.command(op, "valmera stats list Ninguem");
        // An unknown player name is reported by the player argument itself.
        assertEquals(List.of("No player was found"), told(op));
    }

    private static ListTag listOf(CompoundTag tag) {
        ListTag list = new ListTag();
        list.add(tag);
        return list;
    }
}
