/*
 * Adds per-material weapon and hoe behaviour, keyed on the item in a player's main hand. Hits made
 * by a player are checked against ignisium and abissalita swords and axes, which either set the
 * target alight or raise the damage by 12%. Server-side right clicks with three hoes run
 * applyArea, which asks a ToolMode what each block of a 3×3 square should become, swaps it in and
 * charges one durability per change.
 */
package net.valmera.event;

import net.valmera.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "valmera")
public final class MaterialToolEvents {
    private MaterialToolEvents() {
    }

    /**
     * Only the first matching branch runs, and only the main-hand item is checked, whatever
     * actually caused the damage.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Pre event) {
        if (!(event.getSource().getEntity() instanceof Player player)) {
            return;
        }

        ItemStack stack = player.getMainHandItem();
        if (stack.is(ModItems.IGNISIUM_SWORD.get())) {
            event.getEntity().igniteForSeconds(4);
        } else if (stack.is(ModItems.IGNISIUM_AXE.get())) {
            event.getEntity().igniteForSeconds(3);
        } else if (stack.is(ModItems.ABISSALITA_SWORD.get())
                && (player.isInWaterOrBubble() || event.getEntity().isInWaterOrBubble())) {
            // Either the attacker or the target being in water or a bubble column is enough; 10
            // damage becomes 11.2.
            event.setNewDamage((float) (event.getNewDamage() * 1.12));
        } else if (stack.is(ModItems.ABISSALITA_AXE.get()) && isAquaticMob(event.getEntity())) {
            event.setNewDamage((float) (event.getNewDamage() * 1.12));
        }
    }

    /**
     * Client clicks are ignored; the event is cancelled with SUCCESS only when at least one block
     * changed, so otherwise the item's normal right-click behaviour still runs.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        Player player = event.getEntity();
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            return;
        }

        BlockPos center = event.getPos();
        if (stack.is(ModItems.ABISSALITA_HOE.get())) {
            if (applyArea(player, event.getLevel(), center, ToolMode.HYDRATE)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        } else if (stack.is(ModItems.IGNISIUM_HOE.get())) {
            if (applyArea(player, event.getLevel(), center, ToolMode.DRY)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        } else if (stack.is(ModItems.ORICALCO_HOE.get())) {
            if (applyArea(player, event.getLevel(), center, ToolMode.TILL)) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onBlockDrops(BlockEvent.BreakEvent event) {
    }

    /**
     * Covers the 3×3 square centred on the clicked block at that block's height only; blocks above
     * or below are never touched.
     */
    private static boolean applyArea(Player player, net.minecraft.world.level.Level level, BlockPos center, ToolMode mode) {
        boolean changed = false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos pos = center.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);
                BlockState replacement = mode.replacement(state, level, pos);
                // A null replacement, or one equal to the current state, counts as no change, e.g.
                // HYDRATE on farmland already at moisture 7, so nothing is set and no durability
                // is charged.
                if (replacement != null && !replacement.equals(state)) {
                    // Flag 3 notifies neighbouring blocks and sends the change to clients.
                    level.setBlock(pos, replacement, 3);
                    player.getMainHandItem().hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
                    changed = true;
                }
            }
        }
        return changed;
    }

    private static boolean isAquaticMob(LivingEntity entity) {
        return entity.isInWaterOrBubble() || entity.getType().is(EntityTypeTags.AQUATIC);
    }

    /**
     * Each constant maps a block state to the state it should become, or to null when that block
     * is not affected; level and pos are passed in, but none of the constants reads them.
     */
    private enum ToolMode {
        HYDRATE {
            @Override
            BlockState replacement(BlockState state, net.minecraft.world.level.Level level, BlockPos pos) {
                if (state.is(Blocks.FARMLAND)) {
                    return state.setValue(BlockStateProperties.MOISTURE, 7);
                }
                return null;
            }
        },
        DRY {
            @Override
            BlockState replacement(BlockState state, net.minecraft.world.level.Level level, BlockPos pos) {
                if (state.is(Blocks.FARMLAND)) {
                    return Blocks.DIRT.defaultBlockState();
                }
                if (state.is(Blocks.WET_SPONGE)) {
                    return Blocks.SPONGE.defaultBlockState();
                }
                return null;
            }
        },
        TILL {
            @Override
            BlockState replacement(BlockState state, net.minecraft.world.level.Level level, BlockPos pos) {
                if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.COARSE_DIRT)) {
                    return Blocks.FARMLAND.defaultBlockState();
                }
                return null;
            }
        };

        abstract BlockState replacement(BlockState state, net.minecraft.world.level.Level level, BlockPos pos);
    }
}
