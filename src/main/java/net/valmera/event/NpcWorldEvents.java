/*
 * Links world events to NpcRespawnManager. Every server tick is forwarded to its tick method, and
 * beds that it reports as reserved are protected from explosions and from players who are not in
 * creative mode.
 */
package net.valmera.event;

import net.valmera.service.NpcRespawnManager;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "valmera")
public final class NpcWorldEvents {
    private NpcWorldEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        NpcRespawnManager.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        Level level = event.getLevel();
        // Removing these positions from the affected list keeps reserved beds standing while the
        // rest of the blast goes ahead.
        event.getAffectedBlocks().removeIf(pos ->
                level.getBlockState(pos).is(BlockTags.BEDS) && NpcRespawnManager.isReservedBed(level, pos));
    }

    @SubscribeEvent
    public static void onBreakBed(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof Level level)) return;
        if (!event.getState().is(BlockTags.BEDS)) return;
        if (!NpcRespawnManager.isReservedBed(level, event.getPos())) return;

        // A creative player may break the bed: the reservation is released and the event is left
        // uncanceled, so the break proceeds.
        if (event.getPlayer().isCreative()) {
            NpcRespawnManager.releaseBed(level, event.getPos());
            return;
        }

        event.setCanceled(true);
        event.getPlayer().displayClientMessage(Component.literal("Esta cama é a casa de um NPC. Somente o modo criativo pode quebrá-la."), true);
    }
}
