/*
 * Holds a six-slot item inventory and a lava tank, measured in units and capped at 16000, for a
 * menu opened at this block. Every lava change goes through setLavaAmount, which clamps the value,
 * marks the block dirty and pushes an update so clients see the new level. The bucket helpers move
 * lava in 1000-unit steps. Items and lava are written to and read from the saved tag, while the
 * client update tag adds only the lava amount. A GeckoLib controller is registered, but it always
 * returns STOP.
 */
package net.valmera.block.entity;

import net.valmera.menu.ForgeAnvilMenu;
import net.valmera.registry.ModBlockEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ForgeAnvilBlockEntity extends BaseContainerBlockEntity implements GeoBlockEntity {
	public static final int EQUIPMENT_SLOT = 0;
	public static final int CATALYST_SLOT = 1;
	public static final int TOP_SLOT = 2;
	public static final int BOTTOM_SLOT = 3;
	public static final int LEFT_SLOT = 4;
	public static final int RIGHT_SLOT = 5;
	/**
	 * The slot indices above must stay below this size, which also fixes the length of the items
	 * list.
	 */
	public static final int CONTAINER_SIZE = 6;
	public static final int LAVA_CAPACITY = 16000;
	public static final int BUCKET_LAVA_AMOUNT = 1000;

	private static final String LAVA_AMOUNT_KEY = "LavaAmount";

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	private final NonNullList<ItemStack> items = NonNullList.withSize(CONTAINER_SIZE, ItemStack.EMPTY);
	private int lavaAmount;

	public ForgeAnvilBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.FORGE_ANVIL.get(), pos, state);
	}

	@Override
	protected Component getDefaultName() {
		return Component.translatable("block.valmera.forge_anvil");
	}

	@Override
	protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
		return new ForgeAnvilMenu(containerId, inventory, this, worldPosition);
	}

	@Override
	protected NonNullList<ItemStack> getItems() {
		return items;
	}

	@Override
	protected void setItems(NonNullList<ItemStack> newItems) {
		// Copies up to six stacks from the given list and fills any missing tail with empty
		// stacks. Stacks past index 5 are dropped, so the backing list keeps its fixed length.
		for (int index = 0; index < CONTAINER_SIZE; index++) {
			this.items.set(index, index < newItems.size() ? newItems.get(index) : ItemStack.EMPTY);
		}
	}

	@Override
	public int getContainerSize() {
		return CONTAINER_SIZE;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The predicate always returns STOP, so this controller plays nothing.
		controllers.add(new AnimationController<>(this, "idle", 0, state -> PlayState.STOP));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return animationCache;
	}

	public int getLavaAmount() {
		return lavaAmount;
	}

	public int getLavaCapacity() {
		return LAVA_CAPACITY;
	}

	public boolean canAcceptLavaBucket() {
		// True while one more bucket fits. At 15000 the check passes and the tank ends full at
		// 16000; at 15001 it fails.
		return lavaAmount <= LAVA_CAPACITY - BUCKET_LAVA_AMOUNT;
	}

	public boolean canProvideLavaBucket() {
		return lavaAmount >= BUCKET_LAVA_AMOUNT;
	}

	public boolean addLavaBucket() {
		if (!canAcceptLavaBucket()) {
			return false;
		}

		setLavaAmount(lavaAmount + BUCKET_LAVA_AMOUNT);
		return true;
	}

	public boolean removeLavaBucket() {
		if (!canProvideLavaBucket()) {
			return false;
		}

		setLavaAmount(lavaAmount - BUCKET_LAVA_AMOUNT);
		return true;
	}

	public boolean hasEnoughLava(int amount) {
		// Negative requests are rejected, and a request of zero is always satisfied.
		return amount >= 0 && lavaAmount >= amount;
	}

	public boolean consumeLava(int amount) {
		// A zero amount returns true without changing anything, since setLavaAmount sees the same
		// value and returns early.
		if (amount < 0 || !hasEnoughLava(amount)) {
			return false;
		}

		setLavaAmount(lavaAmount - amount);
		return true;
	}

	public void setLavaAmount(int amount) {
		// Out-of-range inputs are clamped: 17000 becomes 16000, and -5 becomes 0.
		int clampedAmount = Mth.clamp(amount, 0, LAVA_CAPACITY);

		// Skipping an unchanged value avoids needless dirty marks and client packets.
		if (lavaAmount == clampedAmount) {
			return;
		}

		lavaAmount = clampedAmount;
		setChanged();
		syncToClient();
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ContainerHelper.saveAllItems(tag, items, registries);
		tag.putInt(LAVA_AMOUNT_KEY, lavaAmount);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		// Slots are cleared first, so any slot absent from the saved item list ends up empty
		// instead of keeping an earlier stack.
		for (int index = 0; index < items.size(); index++) {
			items.set(index, ItemStack.EMPTY);
		}

		ContainerHelper.loadAllItems(tag, items, registries);
		// A missing key reads as 0, and stored values outside 0 to 16000 are clamped.
		lavaAmount = Mth.clamp(tag.getInt(LAVA_AMOUNT_KEY), 0, LAVA_CAPACITY);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// This tag goes to clients with the update packet, so the client-side copy learns the lava
		// amount; items are not added here.
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putInt(LAVA_AMOUNT_KEY, lavaAmount);
		return tag;
	}

	private void syncToClient() {
		// Runs only on the server with a loaded level. Old and new state are the same, so clients
		// get no block change, only a resend of this entity's update data.
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}
}
