/*
 * Runs NpcService on a live server through spawn commands, item use and SaveNpcDataPacket. A
 * catcher turns an NPC into a core item named after it, and using that core on a block brings the
 * NPC back with the same UUID, name and profession. A whole-data save is applied only for an
 * operator standing near the NPC, and it keeps a guard post that was set earlier.
 */
package net.valmera.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.NpcProfession;
import net.valmera.network.ModNetwork;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class NpcServiceTest extends NpcTestSupport {
    @Test
    void catcherTurnsTheNpcIntoACoreThatBringsItBackOnABlock() {
        ServerPlayer op = joinApart(true);
        ServerLevel level = op.serverLevel();
        NpcEntity npc = spawn(op, "astralisrp npc spawn cook Ana");
        UUID uuid = npc.getUUID();
        op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.NPC_CATCHER.get()));
        // Using the catcher on the NPC removes the entity and puts a core named after it into the
        // op's inventory.
        assertEquals(InteractionResult.SUCCESS, op.interactOn(npc, InteractionHand.MAIN_HAND));
        assertTrue(npc.isRemoved());
        ItemStack core = op.getInventory().items.stream().filter(stack -> stack.is(ModItems.NPC_CORE.get())).findFirst().orElseThrow();
        assertEquals("Núcleo de Ana", core.getHoverName().getString());

        // Stone is placed one block down and three blocks along from the op, so the core has a
        // block to be used on.
        BlockPos ground = op.blockPosition().offset(3, -1, 0);
        level.setBlockAndUpdate(ground, Blocks.STONE.defaultBlockState());
        op.setItemInHand(InteractionHand.MAIN_HAND, core);
        // Using the core consumes it, and the NPC returns under its old UUID, centred on the
        // bottom of the block above the stone.
        assertEquals(InteractionResult.CONSUME, useMainHandOnTopOf(op, ground));
        assertTrue(core.isEmpty());
        NpcEntity back = (NpcEntity) level.getEntity(uuid);
        assertEquals(List.of("Ana", NpcProfession.COOK), List.of(back.getName().getString(), back.profession()));
        assertEquals(Vec3.atBottomCenterOf(ground.above()), back.position());
    }

    @Test
    void oldWholeDataSaveIsForOperatorsNearTheNpc() {
        ServerPlayer op = joinApart(true);
        NpcEntity npc = spawn(op, "astralisrp npc spawn");
        NpcData data = NpcDataTest.npc("Borin", false, false, List.of(), List.of());
        ServerPlayer player = joinApart(false);
        // A non-operator standing on the NPC is refused, and the name stays NPC.
        player.moveTo(npc.getX(), npc.getY(), npc.getZ(), 0.0F, 0.0F);
        send(player, new SaveNpcDataPacket(npc.getId(), data));
        assertEquals("NPC", npc.getName().getString());

        // At 40 blocks away the operator is refused as too far, while the same save from the NPC's
        // position is applied.
        op.moveTo(op.getX() + 40.0D, op.getY(), op.getZ(), 0.0F, 0.0F);
        send(op, new SaveNpcDataPacket(npc.getId(), data));
        assertEquals(List.of("Você está longe demais para editar este NPC."), told(op));
        op.moveTo(npc.getX(), npc.getY(), npc.getZ(), 0.0F, 0.0F);
        send(op, new SaveNpcDataPacket(npc.getId(), data));
        assertEquals("NPC salvo: Borin", told(op).get(0));
        // The save makes the entity Borin the guard and also writes the name under NPC_ROOT_KEY in
        // its persistent data.
        assertEquals(List.of("Borin", NpcProfession.GUARD), List.of(npc.getName().getString(), npc.profession()));
        assertEquals("Borin", npc.getPersistentData().getCompound(NpcService.NPC_ROOT_KEY).getString("name"));
    }

    @Test
    void wholeDataSaveKeepsTheGuardPost() {
        ServerPlayer op = joinApart(true);
        NpcEntity guard = spawn(op, "astralisrp npc spawn guard Rui");
        // The post is set from the client side at the guard's block, and the whole-data save that
        // follows must leave it at that block position.
        asClient(op, () -> ModNetwork.sendSetNpcPost(guard.getUUID()));
        send(op, new SaveNpcDataPacket(guard.getId(), NpcDataTest.npc("Borin", false, false, List.of(), List.of())));
        assertEquals("Borin", guard.getName().getString());
        assertEquals(guard.blockPosition(), NpcService.getPost(guard));
    }
}
