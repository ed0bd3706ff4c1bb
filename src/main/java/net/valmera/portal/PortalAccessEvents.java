/*
 * Enforces the Nether and End travel switches from PortalGameRules on the server. Each handler
 * reads the shared rules object and, when travel to a dimension is off, cancels the event that
 * would open or use that dimension's portal. End portals are blocked at three points: the eye
 * insertion that would fill the last frame slot, direct placement of portal blocks, and travel by
 * a player touching one. Nether portals are blocked when the frame is lit and at travel. Cancelled
 * travel moves the player out of the portal, with isSafeStandingPos choosing where they may land.
 */
package net.valmera.portal;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class PortalAccessEvents {
	/*
	 * Cancels inserting the Eye of Ender that would complete an End portal frame
	 * while End travel is disabled.
	 */
	public void onRightClickBlock(final PlayerInteractEvent.RightClickBlock event) {
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}

		final PortalGameRules rules = PortalGameRules.get(serverLevel);
		if (rules.canTravelEnd()) {
			return;
		}

		final var pos = event.getPos();
		final var state = serverLevel.getBlockState(pos);

		if (!state.is(Blocks.END_PORTAL_FRAME)) {
			return;
		}

		if (!event.getItemStack().is(Items.ENDER_EYE)) {
			return;
		}

		// A frame that already holds an eye can't take another, so only a click that fills an
		// empty slot needs the completion check.
		if (state.getValue(EndPortalFrameBlock.HAS_EYE)) {
			return;
		}

		if (wouldCompleteEndPortal(serverLevel, pos)) {
			// The click is cancelled but given a SUCCESS result, so it is reported as handled
			// instead of falling through to other uses of the item.
			event.setCanceled(true);
			event.setCancellationResult(InteractionResult.SUCCESS);
		}
	}

	/**
	 * Cancels the lighting of a Nether portal frame while Nether travel is disabled.
	 */
	public void onNetherPortalSpawn(final BlockEvent.PortalSpawnEvent event) {
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}

		final PortalGameRules rules = PortalGameRules.get(serverLevel);
		if (!rules.canTravelNether()) {
			event.setCanceled(true);
		}
	}

	/*
	 * Cancels placing End portal blocks directly while End travel is disabled.
	 */
	public void onBlockPlace(final BlockEvent.EntityPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}

		final PortalGameRules rules = PortalGameRules.get(serverLevel);
		if (rules.canTravelEnd()) {
			return;
		}

		if (event.getPlacedBlock().is(Blocks.END_PORTAL)) {
			event.setCanceled(true);
		}
	}

	/*
	 * Cancels a multi-block placement if any of the affected positions would
	 * become an End portal block.
	 */
	public void onMultiBlockPlace(final BlockEvent.EntityMultiPlaceEvent event) {
		if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
			return;
		}

		final PortalGameRules rules = PortalGameRules.get(serverLevel);
		if (rules.canTravelEnd()) {
			return;
		}

		// getCurrentState reads the block now at each snapshot position, which is the newly placed
		// block rather than the replaced one the snapshot recorded.
		final boolean createsEndPortal = event.getReplacedBlockSnapshots().stream()
				.anyMatch(snapshot -> snapshot.getCurrentState().is(Blocks.END_PORTAL));

		if (createsEndPortal) {
			event.setCanceled(true);
		}
	}

	/**
	 * Travel is cancelled only while the player touches the matching portal block, so reaching
	 * those dimensions by other means is not blocked here.
	 */
	public void onEntityTravelToDimension(final EntityTravelToDimensionEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		final PortalGameRules rules = PortalGameRules.get(serverLevel);
		final ResourceKey<Level> destination = event.getDimension();
		if (destination == Level.NETHER && !rules.canTravelNether() && isInsidePortal(player, Blocks.NETHER_PORTAL)) {
			event.setCanceled(true);
			// Nether travel is undone with a one-block step back, while End travel below uses a
			// wider search for a place to stand.
			nudgeOutOfPortal(player);
			return;
		}

		if (destination == Level.END && !rules.canTravelEnd() && isInsidePortal(player, Blocks.END_PORTAL)) {
			event.setCanceled(true);
			teleportToSafeSpotNearPortal(player);
		}
	}

	/**
	 * Checks every block the bounding box overlaps after it is grown by 0.01 on each side, so a
	 * block the player only touches also counts. Example: a box with minY 64.0 becomes 63.99,
	 * which BlockPos.containing floors to 63, so the block under their feet is included.
	 */
	private static boolean isInsidePortal(final ServerPlayer player, final Block portalBlock) {
		final var box = player.getBoundingBox().inflate(0.01D);
		final var min = BlockPos.containing(box.minX, box.minY, box.minZ);
		final var max = BlockPos.containing(box.maxX, box.maxY, box.maxZ);

		for (int x = min.getX(); x <= max.getX(); x++) {
			for (int y = min.getY(); y <= max.getY(); y++) {
				for (int z = min.getZ(); z <= max.getZ(); z++) {
					if (player.level().getBlockState(new BlockPos(x, y, z)).is(portalBlock)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/*
	 * Tries every 5×5 area that contains the target frame; the target frame is
	 * treated as if it already held an eye.
	 */
	private static boolean wouldCompleteEndPortal(final ServerLevel level, final BlockPos targetPos) {
		// Example: a target at x 10 tries corners at x 6 through 10, which puts the target in each
		// of the five columns of a 5×5 square. The same holds for z, giving 25 candidate squares.
		for (int startX = targetPos.getX() - 4; startX <= targetPos.getX(); startX++) {
			for (int startZ = targetPos.getZ() - 4; startZ <= targetPos.getZ(); startZ++) {
				if (isCompleteEndPortalFrame(level, new BlockPos(startX, targetPos.getY(), startZ), targetPos)) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean isCompleteEndPortalFrame(
			final ServerLevel level,
			final BlockPos corner,
			final BlockPos targetPos) {
		// The frame ring is the three middle cells of each side, 12 in all. Every one must be a
		// frame holding an eye, except the target.
		for (int dx = 0; dx < 5; dx++) {
			for (int dz = 0; dz < 5; dz++) {
				final boolean edge = dx == 0 || dx == 4 || dz == 0 || dz == 4;
				final var current = corner.offset(dx, 0, dz);
				final var state = level.getBlockState(current);

				// Interior cells are skipped, so whatever lies inside the ring doesn't matter.
				if (!edge) {
					continue;
				}

				// Corner cells are not part of the ring and are ignored.
				if (dx == 0 || dx == 4) {
					if (dz == 0 || dz == 4) {
						continue;
					}
				}

				if (!state.is(Blocks.END_PORTAL_FRAME)) {
					return false;
				}

				// The target is treated as filled even without an eye, since the pending click
				// would add one.
				if (!current.equals(targetPos) && !state.getValue(EndPortalFrameBlock.HAS_EYE)) {
					return false;
				}
			}
		}

		return true;
	}

	private static void teleportToSafeSpotNearPortal(final ServerPlayer player) {
		final var origin = player.blockPosition();
		final var level = (ServerLevel) player.level();

		// If no spot within 5 blocks qualifies, the fallback is one block above the player,
		// whether or not that spot is safe.
		var safePos = findNearestSafePos(level, origin, 5);

		if (safePos == null) {
			safePos = origin.above();
		}

		final double x = safePos.getX() + 0.5D;
		final double y = safePos.getY();
		final double z = safePos.getZ() + 0.5D;

		player.teleportTo(level, x, y, z, player.getYRot(), player.getXRot());
		// Clearing velocity and fall distance keeps earlier momentum and falling from carrying
		// over to the new position.
		player.setDeltaMovement(0.0D, 0.0D, 0.0D);
		player.resetFallDistance();
	}

	private static BlockPos findNearestSafePos(
			final ServerLevel level,
			final BlockPos origin,
			final int radius) {
		// Scans 5 blocks out horizontally and 2 up and down. It keeps positions whose squared
		// distance is at most 25 and are safe, then takes the closest one. The copies from
		// immutable are needed because betweenClosedStream reuses one mutable position.
		return BlockPos.betweenClosedStream(
				origin.offset(-radius, -2, -radius),
				origin.offset(radius, 2, radius))
				.map(BlockPos::immutable)
				.filter(pos -> pos.distSqr(origin) <= radius * radius)
				.filter(pos -> isSafeStandingPos(level, pos))
				.min(Comparator.comparingDouble(pos -> pos.distSqr(origin)))
				.orElse(null);
	}

	/**
	 * A spot is safe when the feet and head cells are air and the block below is solid, not a
	 * portal, and none of the listed hazards.
	 */
	private static boolean isSafeStandingPos(final ServerLevel level, final BlockPos pos) {
		final var feet = level.getBlockState(pos);
		final var head = level.getBlockState(pos.above());
		final var below = level.getBlockState(pos.below());

		if (!feet.isAir() || !head.isAir()) {
			return false;
		}

		if (below.isAir()
				|| below.is(Blocks.END_PORTAL)
				|| below.is(Blocks.NETHER_PORTAL)) {
			return false;
		}

		if (!below.blocksMotion()) {
			return false;
		}

		return !below.is(Blocks.MAGMA_BLOCK)
				&& !below.is(Blocks.CAMPFIRE)
				&& !below.is(Blocks.SOUL_CAMPFIRE)
				&& !below.is(Blocks.CACTUS)
				&& !below.is(Blocks.LAVA)
				&& !below.is(Blocks.FIRE)
				&& !below.is(Blocks.SOUL_FIRE)
				&& !(below.getBlock() instanceof RespawnAnchorBlock);
	}

	private static void nudgeOutOfPortal(final ServerPlayer player) {
		// Picks the cardinal direction behind the player's facing and targets the block one step
		// that way.
		final var direction = Direction.fromYRot(player.getYRot()).getOpposite();
		final var targetPos = player.blockPosition().relative(direction);
		final var level = (ServerLevel) player.level();

		// If that block isn't safe, the player is not moved, and only the velocity change below
		// applies.
		if (isSafeStandingPos(level, targetPos)) {
			player.teleportTo(
					level,
					targetPos.getX() + 0.5D,
					targetPos.getY(),
					targetPos.getZ() + 0.5D,
					player.getYRot(),
					player.getXRot());
		}

		// Horizontal motion is stopped and vertical motion is kept at least 0.1, giving a small
		// upward push.
		player.setDeltaMovement(
				0.0D,
				Math.max(0.1D, player.getDeltaMovement().y),
				0.0D);
	}
}
