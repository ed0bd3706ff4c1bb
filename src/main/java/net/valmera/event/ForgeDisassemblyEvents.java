/*
 * Turns a left-click with the blacksmith hammer on a forge anvil block into a disassembly attempt,
 * replacing normal block hitting.
 */
package net.valmera.event;

import net.valmera.block.ForgeAnvilBlock;
import net.valmera.forge.ForgeDisassemblyService;
import net.valmera.registry.ModBlocks;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "valmera")
public final class ForgeDisassemblyEvents {
    private ForgeDisassemblyEvents() {
    }

    @SubscribeEvent
    public static void onHammerStrike(PlayerInteractEvent.LeftClickBlock event) {
        // Only the START action is handled; STOP and ABORT clicks pass through unchanged.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) return;
        ItemStack hammer = event.getItemStack();
        if (!hammer.is(ModBlocks.BLACKSMITH_HAMMER.get())) return;
        BlockState state = event.getLevel().getBlockState(event.getPos());
        if (!(state.getBlock() instanceof ForgeAnvilBlock)) return;
        // The event is cancelled on both sides, before the server check, so the hit does no normal
        // block interaction. Only the server runs the disassembly.
        event.setCanceled(true);
        if (event.getEntity() instanceof ServerPlayer player) {
            ForgeDisassemblyService.tryDisassemble(player.serverLevel(), event.getPos(), state, player, hammer, event.getHand());
        }
    }
}
