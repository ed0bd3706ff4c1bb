/*
 * Blocks travel to the Nether or the End when AstralisPortalRules disallows it. When a server
 * player attempts a blocked trip, the travel is canceled and a three-second window is stored in
 * the player's persistent data. Every portal-related block within six blocks is then destroyed,
 * and ModNetwork notifies that player's client. While the window lasts, the two damage listeners
 * cancel fire damage, fall damage and fall events for that player.
 */
package net.valmera.event;

import net.valmera.AstralisPortalRules;
import net.valmera.network.ModNetwork;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

@EventBusSubscriber(modid = "valmera")
public final class PortalEvents {
    /**
     * Persistent-data key holding the game time at which the protection window ends; an absent key
     * reads as 0, which counts as inactive.
     */
    private static final String PORTAL_EFFECT_UNTIL_TICK = "valmera_portal_effect_until";
    private static final int PORTAL_EFFECT_DURATION_TICKS = 60; // 3 segundos
    private PortalEvents() {}

    @SubscribeEvent
    public static void onEntityTravelToDimension(EntityTravelToDimensionEvent event) {

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        boolean blockedNether = event.getDimension().equals(Level.NETHER)
                && !AstralisPortalRules.doNetherPortal;

        boolean blockedEnd = event.getDimension().equals(Level.END)
                && !AstralisPortalRules.doEndPortal;

        // Travel to any other dimension, or to an allowed one, is left untouched.
        if (!blockedNether && !blockedEnd) {
            return;
        }

        event.setCanceled(true);

        // The window is marked before the portal blocks are removed, so it already covers any
        // damage that follows.
        markPortalEffect(player);

        Level level = player.level();
        BlockPos center = player.blockPosition();

        destroyPortalBlocks(level, center);

        ModNetwork.sendPortalBlocked(player);
    }

    /**
     * HIGHEST priority lets the cancel happen before lower-priority listeners see the damage.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isPortalEffectActive(player)) {
            return;
        }

        if (event.getSource().is(DamageTypeTags.IS_FIRE)
                || event.getSource().is(DamageTypeTags.IS_FALL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingFall(LivingFallEvent event) {

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (isPortalEffectActive(player)) {
            event.setCanceled(true);
        }
    }

    /**
     * Scans a 13×13×13 cube (2,197 positions) centred on the player, from -6 to +6 on each axis,
     * and removes each match without drops.
     */
    private static void destroyPortalBlocks(Level level, BlockPos center) {
        BlockPos.betweenClosedStream(
                        center.offset(-6, -6, -6),
                        center.offset(6, 6, 6)
                )
                .forEach(pos -> {

                    BlockState state = level.getBlockState(pos);

                    if (state.is(Blocks.NETHER_PORTAL)
                            || state.is(Blocks.END_PORTAL)
                            || state.is(Blocks.END_GATEWAY)
                            || state.is(Blocks.END_PORTAL_FRAME)
                            || state.is(BlockTags.PORTALS)) {
                        level.destroyBlock(pos, false);
                    }
                });
    }

    private static void markPortalEffect(ServerPlayer player) {
        long untilTick = player.level().getGameTime() + PORTAL_EFFECT_DURATION_TICKS;
        player.getPersistentData().putLong(PORTAL_EFFECT_UNTIL_TICK, untilTick);
    }

    private static boolean isPortalEffectActive(ServerPlayer player) {
        long untilTick = player.getPersistentData().getLong(PORTAL_EFFECT_UNTIL_TICK);
        // Example: marked at game time 1000, untilTick is 1060, so the window covers times 1000 to
        // 1059 and ends at 1060.
        return untilTick > 0L && player.level().getGameTime() < untilTick;
    }
}
