/*
 * Stores a per-owner gold balance for a vault block, decides who may open it, and drives an
 * open/close animation that clients mirror. A player's request marks the vault open, plays a sound
 * and syncs clients. The static tick then counts down the timers and, after a short delay, opens
 * the menu for that player on the server. The menu reads and writes the balance through a one-slot
 * data view. Owner, balance, open flag and all timers are saved, while only the open and animation
 * fields go to clients in the update tag.
 */
package net.valmera.block.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.valmera.menu.VaultMenu;
import net.valmera.registry.ModBlockEntities;
import net.valmera.registry.ModSounds;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VaultBlockEntity extends BlockEntity implements MenuProvider, GeoBlockEntity {
	/**
	 * Number of ticks that tick counts down before the pending menu opens.
	 */
	private static final int OPEN_MENU_DELAY_TICKS = 10;
	/**
	 * During these ticks, further requestOpen calls are refused; the cooldown outlasts the menu
	 * delay by two ticks.
	 */
	private static final int INTERACTION_COOLDOWN_TICKS = 12;
	/**
	 * Animation lengths in ticks. When the countdown reaches zero, animationState returns to 0.
	 */
	private static final int OPEN_ANIMATION_TICKS = 62;
	private static final int CLOSE_ANIMATION_TICKS = 62;
	/**
	 * Longer names are cut by normalizeOwnerName to 21 characters plus "...".
	 */
	private static final int OWNER_NAME_LIMIT = 24;
	private static final String OWNER_UUID_KEY = "OwnerUuid";
	private static final String OWNER_NAME_KEY = "OwnerName";
	private static final String BALANCE_KEY = "GoldUnits";
	private static final RawAnimation IDLE_ANIMATION = RawAnimation.begin().thenLoop("idle_vault");
	private static final RawAnimation OPEN_ANIMATION = RawAnimation.begin().thenPlayAndHold("open_vault");
	private static final RawAnimation CLOSE_ANIMATION = RawAnimation.begin().thenPlayAndHold("close_vault");

	@Nullable
	private UUID ownerUuid;
	/**
	 * Default owner name, also used by normalizeOwnerName when a name is null or blank.
	 */
	private String ownerName = "Sem dono";
	private int goldUnits;
	private boolean open;
	private int animationTicksRemaining;
	// 1 while the open animation runs, -1 while the close animation runs, 0 otherwise
	private int animationState;
	private int openMenuDelayTicks;
	private int interactionCooldownTicks;
	@Nullable
	private UUID pendingMenuPlayer;

	private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Single-slot view of goldUnits for the menu. Any index other than 0 reads 0 and ignores
	 * writes, and negative writes are stored as 0.
	 */
	private final ContainerData data = new ContainerData() {
		@Override
		public int get(int index) {
			return index == 0 ? goldUnits : 0;
		}

		@Override
		public void set(int index, int value) {
			if (index == 0) {
				goldUnits = Math.max(0, value);
			}
		}

		@Override
		public int getCount() {
			return 1;
		}
	};

	public VaultBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.VAULT.get(), pos, state);
	}

	public void bindOwner(@Nullable UUID ownerUuid, String ownerName) {
		this.ownerUuid = ownerUuid;
		this.ownerName = normalizeOwnerName(ownerName);
		this.setChanged();
	}

	public boolean canAccess(ServerPlayer player) {
		// Permission level 2 or higher bypasses the ownership check.
		if (player.hasPermissions(2)) {
			return true;
		}

		// A stored UUID decides access. The case-insensitive name match is used only when no UUID
		// is bound.
		if (ownerUuid != null) {
			return ownerUuid.equals(player.getUUID());
		}

		return ownerName.equalsIgnoreCase(player.getGameProfile().getName());
	}

	public String ownerDisplayName() {
		return ownerName;
	}

	public int getGoldUnits() {
		return goldUnits;
	}

	public void addGoldUnits(int amount) {
		if (amount <= 0) {
			return;
		}

		// The sum is taken in a long and saturates at Integer.MAX_VALUE: 2147483000 plus 1000
		// gives 2147484000, which is stored as 2147483647.
		long next = (long) goldUnits + amount;
		goldUnits = (int) Math.min(Integer.MAX_VALUE, next);
		this.setChanged();
	}

	public boolean removeGoldUnits(int amount) {
		// All or nothing: a request larger than the balance removes nothing and returns false.
		if (amount <= 0 || goldUnits < amount) {
			return false;
		}

		goldUnits -= amount;
		this.setChanged();
		return true;
	}

	public int drainAllGoldUnits() {
		int value = goldUnits;
		goldUnits = 0;
		this.setChanged();
		return value;
	}

	public void setOpen(boolean open) {
		// Repeating the current state does nothing, so no sound replays and no animation restarts.
		if (this.open == open) {
			return;
		}

		this.open = open;
		// The state and countdown drive the client animation and reach clients through
		// getUpdateTag when syncToClient runs.
		this.animationState = open ? 1 : -1;
		this.animationTicksRemaining = open ? OPEN_ANIMATION_TICKS : CLOSE_ANIMATION_TICKS;
		playNearbySound(open ? ModSounds.VAULT_OPEN.value() : ModSounds.VAULT_CLOSE.value());
		this.setChanged();
		this.syncToClient();
	}

	public boolean isOpen() {
		return open;
	}

	public boolean requestOpen(ServerPlayer player) {
		// Refused while already open, during the 12-tick cooldown, or while a menu is still
		// pending.
		if (open || interactionCooldownTicks > 0 || openMenuDelayTicks > 0) {
			return false;
		}

		this.pendingMenuPlayer = player.getUUID();
		this.openMenuDelayTicks = OPEN_MENU_DELAY_TICKS;
		this.interactionCooldownTicks = INTERACTION_COOLDOWN_TICKS;
		this.setOpen(true);
		return true;
	}

	public static void tick(Level level, BlockPos pos, BlockState state, VaultBlockEntity vault) {
		// When the countdown reaches zero, animationState drops to 0, after which the controller
		// holds the open pose or idles depending on open.
		if (vault.animationTicksRemaining > 0) {
			vault.animationTicksRemaining--;
			if (vault.animationTicksRemaining == 0) {
				vault.animationState = 0;
			}
		}

		if (vault.interactionCooldownTicks > 0) {
			vault.interactionCooldownTicks--;
		}

		if (vault.openMenuDelayTicks > 0) {
			vault.openMenuDelayTicks--;
			// Only the server resolves the player, and only on the tick the delay reaches zero.
			if (vault.openMenuDelayTicks == 0 && level instanceof ServerLevel serverLevel && vault.pendingMenuPlayer != null) {
				Player player = serverLevel.getServer().getPlayerList().getPlayer(vault.pendingMenuPlayer);
				// The menu opens only if the player is online and has no other container open.
				// Otherwise pendingMenuPlayer stays set and, since the delay is already zero, this
				// method makes no further attempt.
				if (player instanceof ServerPlayer serverPlayer && serverPlayer.containerMenu == serverPlayer.inventoryMenu) {
					// The block position is written to the buffer for the client side of the menu.
					serverPlayer.openMenu(vault, buffer -> buffer.writeBlockPos(pos));
					vault.pendingMenuPlayer = null;
				}
			}
		}
	}

	@Override
	public Component getDisplayName() {
		// The title is built from the stored owner name, which is already trimmed and
		// length-limited.
		return Component.literal("Cofre de " + ownerName);
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new VaultMenu(containerId, inventory, this, data);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "vault", 0, state -> {
			// A positive state plays the open clip and a negative state plays the close clip. At
			// 0, an open vault holds the open clip and a closed one loops idle.
			if (animationState > 0) {
				state.setAndContinue(OPEN_ANIMATION);
			} else if (animationState < 0) {
				state.setAndContinue(CLOSE_ANIMATION);
			} else {
				state.setAndContinue(open ? OPEN_ANIMATION : IDLE_ANIMATION);
			}

			return PlayState.CONTINUE;
		}));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return animationCache;
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Owner and balance are left out, so clients receive only the open flag and animation
		// fields.
		CompoundTag tag = super.getUpdateTag(registries);
		tag.putBoolean("Open", open);
		tag.putInt("AnimationTicksRemaining", animationTicksRemaining);
		tag.putInt("AnimationState", animationState);
		return tag;
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (ownerUuid != null) {
			tag.putUUID(OWNER_UUID_KEY, ownerUuid);
		}
		tag.putString(OWNER_NAME_KEY, ownerName);
		tag.putInt(BALANCE_KEY, goldUnits);
		tag.putBoolean("Open", open);
		tag.putInt("AnimationTicksRemaining", animationTicksRemaining);
		tag.putInt("AnimationState", animationState);
		// Timers and the pending player are saved, so a reload mid-delay resumes the countdown.
		tag.putInt("OpenMenuDelayTicks", openMenuDelayTicks);
		tag.putInt("InteractionCooldownTicks", interactionCooldownTicks);
		if (pendingMenuPlayer != null) {
			tag.putUUID("PendingMenuPlayer", pendingMenuPlayer);
		}
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		ownerUuid = tag.hasUUID(OWNER_UUID_KEY) ? tag.getUUID(OWNER_UUID_KEY) : null;
		// A missing name is normalized to the default, and a negative stored balance loads as 0.
		ownerName = normalizeOwnerName(tag.contains(OWNER_NAME_KEY) ? tag.getString(OWNER_NAME_KEY) : null);
		goldUnits = Math.max(0, tag.getInt(BALANCE_KEY));
		open = tag.getBoolean("Open");
		animationTicksRemaining = tag.getInt("AnimationTicksRemaining");
		animationState = tag.getInt("AnimationState");
		openMenuDelayTicks = tag.getInt("OpenMenuDelayTicks");
		interactionCooldownTicks = tag.getInt("InteractionCooldownTicks");
		pendingMenuPlayer = tag.hasUUID("PendingMenuPlayer") ? tag.getUUID("PendingMenuPlayer") : null;
	}

	private void syncToClient() {
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
		}
	}

	private void playNearbySound(SoundEvent sound) {
		// Only the server plays the sound. The null player argument lets every nearby player hear
		// it, at volume 0.75 and pitch 1.
		if (level == null || level.isClientSide()) {
			return;
		}

		level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, 0.75F, 1.0F);
	}

	private static String normalizeOwnerName(@Nullable String ownerName) {
		if (ownerName == null) {
			return "Sem dono";
		}

		String trimmed = ownerName.trim();
		if (trimmed.isEmpty()) {
			return "Sem dono";
		}

		if (trimmed.length() <= OWNER_NAME_LIMIT) {
			return trimmed;
		}

		// A 30-character name keeps its first 21 characters, with trailing spaces trimmed, plus
		// "...", so the result never exceeds 24 characters.
		return trimmed.substring(0, OWNER_NAME_LIMIT - 3).trim() + "...";
	}
}
