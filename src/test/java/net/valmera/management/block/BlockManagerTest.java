/*
 * Checks the block management editor. An operator selects a block with RegistryManagerSelectPacket
 * and changes its rules with BlockManagerActionPacket. The server answers with a
 * BlockManagerOpenPacket that reflects the current rules. Breaking, placing, drops, interaction
 * and /setblock are then refused with a chat message when their rule is off. The screen title
 * starts with "[GLOBAL] " and the rules outlive a test, so each test restores them in finally.
 */
package net.valmera.management.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.valmera.HostTestSupport;
import net.valmera.network.packet.management.block.BlockManagerActionPacket;
import net.valmera.network.packet.management.block.BlockManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerSelectPacket;
import net.valmera.registry.ModBlocks;
import org.junit.jupiter.api.Test;

class BlockManagerTest extends HostTestSupport {
    private static final String ALL_ALLOWED = "save\t\t\t\t\t\t\t\t\t\t\t\ttrue\ttrue\ttrue\ttrue\tfalse\tfalse";

    @Test
    void anOperatorForbidsBreakingABlockAndBreakingItIsCancelled() {
        ServerPlayer op = join(true);
        ServerPlayer player = join(false);
        ServerLevel level = HOST.server.overworld();
        BlockPos pos = new BlockPos(5100, 64, 0);
        level.setBlock(pos, ModBlocks.ORICALCO_BLOCK.get().defaultBlockState(), 3);
        player.teleportTo(level, 5100.5D, 65.0D, 1.5D, 0.0F, 0.0F);
        send(op, new RegistryManagerSelectPacket("BLOCK", "valmera:oricalco_block"));
        assertTrue(lastSent(op, BlockManagerOpenPacket.class).title().startsWith("[GLOBAL] "));
        try {
            // toggle_break flips the break rule, so sending it again in finally turns it back.
            send(op, new BlockManagerActionPacket("toggle_break"));
            assertFalse(lastSent(op, BlockManagerOpenPacket.class).breakAllowed());

            // The break is refused, the block stays and the player is told.
            assertFalse(player.gameMode.destroyBlock(pos));
            assertTrue(level.getBlockState(pos).is(ModBlocks.ORICALCO_BLOCK.get()));
            assertTrue(told(player).contains("A quebra deste bloco está bloqueada."));
        } finally {
            send(op, new BlockManagerActionPacket("toggle_break"));
        }
        assertTrue(player.gameMode.destroyBlock(pos));
        assertTrue(level.getBlockState(pos).isAir());
    }

    @Test
    void placementDropsAndInteractionRulesAndTheSetblockCommand() {
        ServerPlayer op = join(true);
        ServerLevel level = HOST.server.overworld();
        op.teleportTo(level, 5110.5D, 65.0D, 0.5D, 0.0F, 0.0F);
        BlockPos pos = new BlockPos(5111, 64, 0);
        send(op, new RegistryManagerSelectPacket("BLOCK", "valmera:oricalco_block"));
        try {
            // With false, true, false, false, the reply shows placement off, break on, drops off
            // and interaction off.
            send(op, new BlockManagerActionPacket("save\t\t\t\t\t\t\t\t\t\t\t\tfalse\ttrue\tfalse\tfalse\tfalse\tfalse"));
            BlockManagerOpenPacket screen = lastSent(op, BlockManagerOpenPacket.class);
            assertTrue(!screen.placementAllowed() && screen.breakAllowed() && !screen.dropsAllowed() && !screen.interactionAllowed());
            op.connection.drainSent();

            op.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.ORICALCO_BLOCK_ITEM.get()));
            useMainHandOnTopOf(op, pos);
            // The placement is undone, and the one item used comes back, so the hand still holds
            // one.
            assertTrue(level.getBlockState(pos).isAir(), "the placement is undone");
            assertEquals(1, op.getMainHandItem().getCount());
            assertTrue(told(op).contains("A colocação deste bloco está bloqueada."));

            // Running setblock through execute checks that the command path is refused too, with
            // its own message naming the block.
            HOST.command(op, "execute as @s run setblock 5111 64 0 valmera:oricalco_block");
            assertEquals(List.of("O /setblock foi cancelado: a colocação de valmera:oricalco_block está bloqueada pelo THEMOD."), told(op));

            level.setBlock(pos, ModBlocks.ORICALCO_BLOCK.get().defaultBlockState(), 3);
            assertTrue(op.gameMode.destroyBlock(pos));
            // Breaking is allowed but drops are off, so no item entity appears in the block's box.
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(pos)).isEmpty(), "the broken block drops nothing");
            level.setBlock(pos, ModBlocks.ORICALCO_BLOCK.get().defaultBlockState(), 3);
            // An empty hand makes the use an interaction with the block, which is refused.
            op.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            useMainHandOnTopOf(op, pos);
            assertTrue(told(op).contains("A interação com este bloco está bloqueada."));

            // A save line with too few fields is refused as incomplete.
            send(op, new BlockManagerActionPacket("save\tincompleto"));
            assertEquals(List.of("Dados incompletos para salvar."), told(op));
            ServerPlayer player = join(false);
            // A non-operator is refused before the line is read.
            send(player, new BlockManagerActionPacket(ALL_ALLOWED));
            assertEquals(List.of("Você precisa de permissão de operador para usar o gerenciamento."), told(player));
        } finally {
            send(op, new BlockManagerActionPacket(ALL_ALLOWED));
        }
        assertTrue(lastSent(op, BlockManagerOpenPacket.class).placementAllowed());
        level.removeBlock(pos, false);
    }
}
