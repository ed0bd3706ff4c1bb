/*
 * Exercises the item manager through its packets. An operator first selects an item with a
 * registry-select packet, then sends item-manager action packets whose text is a toggle, a
 * tab-separated save or a delete. Each reply is checked through the last item-manager screen
 * packet sent back and the messages told to the player. Both tests that restrict an item restore
 * it in a finally block before asserting, so a failed assertion doesn't leave bread or the block
 * restricted on the shared server.
 */
package net.valmera.management.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.valmera.HostTestSupport;
import net.valmera.network.packet.management.item.ItemManagerActionPacket;
import net.valmera.network.packet.management.item.ItemManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerSelectPacket;
import net.valmera.registry.ModBlocks;
import org.junit.jupiter.api.Test;

class ItemManagerTest extends HostTestSupport {
    @Test
    void anOperatorBlocksRightClickOfAnItemAndItsUseIsCancelled() {
        ServerPlayer op = join(true);
        ServerPlayer player = join(false);
        // Selecting by registry id sends the manager screen, and the asserted title prefix marks
        // the selection as the global entry for that id.
        send(op, new RegistryManagerSelectPacket("ITEM", "minecraft:bread"));
        assertTrue(lastSent(op, ItemManagerOpenPacket.class).title().startsWith("[GLOBAL] "));
        // The finally sends the same toggle again, so right click is switched back on even when an
        // assertion inside fails.
        try {
            // A toggle flips only its own flag: right click becomes false while attack and
            // placement stay allowed, as the next asserts check.
            send(op, new ItemManagerActionPacket("toggle_right_click"));
            ItemManagerOpenPacket screen = lastSent(op, ItemManagerOpenPacket.class);
            assertFalse(screen.rightClickAllowed());
            assertTrue(screen.attackAllowed() && screen.placementAllowed());

            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BREAD));
            // Posting the event straight to the bus stands in for the player right-clicking bread
            // in the main hand, and the listener must cancel it and tell the holder why.
            assertTrue(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled());
            assertTrue(told(player).contains("Uso com botão direito bloqueado para este item."));
        } finally {
            send(op, new ItemManagerActionPacket("toggle_right_click"));
        }
        // After the restoring toggle the screen reports right click allowed again, and the same
        // event now passes uncancelled.
        assertTrue(lastSent(op, ItemManagerOpenPacket.class).rightClickAllowed());
        assertFalse(NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled());
    }

    @Test
    void onlyOperatorsWithAValidSelectionCanManageItems() {
        ServerPlayer player = join(false);
        // A non-operator is refused on permission even though nothing is selected, so the
        // permission check comes before the selection check.
        send(player, new ItemManagerActionPacket("toggle_attack"));
        assertEquals(List.of("Você precisa de permissão de operador para usar o gerenciamento."), told(player));

        ServerPlayer op = join(true);
        // An operator with no selection gets the unavailable-item message instead of a screen.
        send(op, new ItemManagerActionPacket("toggle_attack"));
        assertEquals(List.of("O item selecionado não está mais disponível."), told(op));
        // An unknown id is refused at selection time, with the id repeated in the message.
        send(op, new RegistryManagerSelectPacket("ITEM", "minecraft:nada"));
        assertEquals(List.of("Item global inválido: minecraft:nada"), told(op));
        send(op, new RegistryManagerSelectPacket("ITEM", "minecraft:apple"));
        // Clears the screen packet from the valid selection so the exact-list checks below see
        // only the replies to the bad actions.
        op.connection.drainSent();
        // A blank action, a save with too few tab-separated fields and an unknown verb each get
        // their own refusal.
        send(op, new ItemManagerActionPacket(" "));
        assertEquals(List.of("Ação de gerenciamento vazia."), told(op));
        send(op, new ItemManagerActionPacket("save\tNome"));
        assertEquals(List.of("Dados incompletos para salvar."), told(op));
        send(op, new ItemManagerActionPacket("toggle_everything"));
        assertEquals(List.of("Ação inválida do gerenciador de itens."), told(op));
    }

    @Test
    void placementAndAttackRestrictionsSavingAndDeletingTheHeldItem() {
        ServerPlayer op = join(true);
        // The op stands at x 5000 so that the block position at 5001 and the target placed there
        // are right beside them.
        op.teleportTo(HOST.server.overworld(), 5000.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        ItemStack blocks = new ItemStack(ModBlocks.ORICALCO_BLOCK_ITEM.get(), 5);
        op.setItemInHand(InteractionHand.MAIN_HAND, blocks);
        // Five blocks in hand plus three in the inventory make up the eight that delete reports
        // removing.
        op.getInventory().add(new ItemStack(ModBlocks.ORICALCO_BLOCK_ITEM.get(), 3));
        send(op, new RegistryManagerSelectPacket("ITEM", "valmera:oricalco_block"));
        BlockPos pos = new BlockPos(5001, 64, 0);
        try {
            // The save text has twelve tab-separated fields: verb, name, six empty fields, then
            // four booleans. Here false, true, false, false gives right click allowed with attack
            // and placement blocked, so the last three booleans are right click, attack and
            // placement in that order.
            send(op, new ItemManagerActionPacket("save\tBloco Real\t\t\t\t\t\t\tfalse\ttrue\tfalse\tfalse"));
            // The save also renames the held stack through its custom-name component, which is why
            // the same instance is read back.
            assertEquals("Bloco Real", blocks.get(DataComponents.CUSTOM_NAME).getString());
            ItemManagerOpenPacket screen = lastSent(op, ItemManagerOpenPacket.class);
            assertTrue(screen.rightClickAllowed() && !screen.attackAllowed() && !screen.placementAllowed());
            op.connection.drainSent();

            // The blocked placement must leave pos as air and tell the op why.
            useMainHandOnTopOf(op, pos);
            assertTrue(HOST.server.overworld().getBlockState(pos).isAir());
            assertTrue(told(op).contains("Colocação bloqueada para este item."));

            ServerPlayer target = join(false);
            target.teleportTo(HOST.server.overworld(), 5001.5D, 64.0D, 0.5D, 0.0F, 0.0F);
            float health = target.getHealth();
            // A hit with the blocked item must leave the target's health exactly unchanged.
            op.attack(target);
            assertEquals(health, target.getHealth());
            assertTrue(told(op).contains("Ataque bloqueado para este item."));
        } finally {
            // The restore save leaves the name empty and sets right click, attack and placement
            // back to true.
            send(op, new ItemManagerActionPacket("save\t\t\t\t\t\t\t\tfalse\ttrue\ttrue\ttrue"));
        }
        // Drained so that the delete assertion sees only its own message.
        op.connection.drainSent();
        // Delete removes every stack of the selected id from the op, 5 + 3 = 8 items, and empties
        // the main hand.
        send(op, new ItemManagerActionPacket("delete"));
        assertEquals(List.of("Foram removidos 8 item(ns) de valmera:oricalco_block."), told(op));
        assertTrue(op.getMainHandItem().isEmpty());
        // After the delete the selection is gone, so a second delete is refused and no screen
        // packet is sent, which makes lastSent return null.
        send(op, new ItemManagerActionPacket("delete"));
        assertEquals(List.of("O item selecionado não está mais disponível."), told(op));
        assertNull(lastSent(op, ItemManagerOpenPacket.class));
    }
}
