/*
 * Container menu for a forge anvil with six single-item inputs: equipment, catalyst and four
 * materials. ForgeUpgradeSystem prices the upgrade in lava and experience levels and builds the
 * preview shown in a result slot. On the server the inputs and lava come from the block entity. On
 * the client they come from a fresh six-slot container, a standalone data slot synced from the
 * server, and the position read from the open buffer. The preview is rebuilt when inputs change
 * and on every server broadcast. Taking it rechecks the cost, spends lava and levels, and removes
 * one of each used input.
 */
package net.valmera.menu;

import java.util.List;
import java.util.function.Predicate;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.valmera.forge.ForgeCatalyst;
import net.valmera.forge.ForgeEquipmentCategory;
import net.valmera.forge.ForgeMaterial;
import net.valmera.forge.ForgeUpgradePresentation;
import net.valmera.forge.ForgeUpgradeSystem;
import net.valmera.registry.ModBlocks;
import net.valmera.registry.ModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class ForgeAnvilMenu extends AbstractContainerMenu {
    /**
     * Indices into the input container (0–5); menu slot indices are one higher because the result
     * slot is added first.
     */
    public static final int EQUIPMENT_SLOT = 0;
    public static final int CATALYST_SLOT = 1;
    public static final int TOP_SLOT = 2;
    public static final int BOTTOM_SLOT = 3;
    public static final int LEFT_SLOT = 4;
    public static final int RIGHT_SLOT = 5;
    public static final int EQUIPMENT_X = 86;
    public static final int EQUIPMENT_Y = 62;
    public static final int CATALYST_X = 86;
    public static final int CATALYST_Y = 118;
    public static final int TOP_X = 86;
    public static final int TOP_Y = 34;
    public static final int BOTTOM_X = 86;
    public static final int BOTTOM_Y = 90;
    public static final int LEFT_X = 58;
    public static final int LEFT_Y = 62;
    public static final int RIGHT_X = 114;
    public static final int RIGHT_Y = 62;
    public static final int RESULT_X = 166;
    public static final int RESULT_Y = 62;
    public static final int PLAYER_INVENTORY_X = 47;
    public static final int PLAYER_INVENTORY_Y = 174;
    public static final int HOTBAR_Y = 232;

    /**
     * Menu slot order follows the add order in the constructor: 0 result, 1 equipment, 2 catalyst,
     * 3–6 materials, 7–33 main inventory, 34–42 hotbar. The END values are exclusive bounds for
     * moveItemStackTo.
     */
    private static final int INPUT_COUNT = 6;
    private static final int RESULT_MENU_SLOT = 0;
    private static final int EQUIPMENT_MENU_SLOT = 1;
    private static final int CATALYST_MENU_SLOT = 2;
    private static final int MATERIAL_MENU_START = 3;
    private static final int INPUT_MENU_END = 7;
    private static final int PLAYER_INVENTORY_START = 7;
    private static final int PLAYER_INVENTORY_END = 43;

    private final Container inputSlots;
    private final ResultContainer resultSlots = new ResultContainer();
    private final Inventory playerInventory;
    private final BlockPos blockPos;
    private final DataSlot lavaData;

    public ForgeAnvilMenu(int containerId, Inventory playerInventory, ForgeAnvilBlockEntity blockEntity, BlockPos blockPos) {
        // Server side: the block entity serves as the input container and as the live source of
        // the lava value.
        this(containerId, playerInventory, blockEntity, blockPos, createLavaData(blockEntity));
    }

    public ForgeAnvilMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Client side: the buffer must carry the block position written when the menu was opened,
        // and the lava value arrives through the synced data slot.
        this(containerId, playerInventory, new SimpleContainer(INPUT_COUNT), buffer.readBlockPos(), DataSlot.standalone());
    }

    private ForgeAnvilMenu(int containerId, Inventory playerInventory, Container inputSlots, BlockPos blockPos, DataSlot lavaData) {
        super(ModMenus.FORGE_ANVIL.get(), containerId);
        // Slot indices 0–5 are hard-wired below, so any other container size is rejected up front.
        if (inputSlots.getContainerSize() != INPUT_COUNT) {
            throw new IllegalArgumentException("Forge inventory must contain exactly 6 slots");
        }
        this.playerInventory = playerInventory;
        this.inputSlots = inputSlots;
        this.blockPos = blockPos;
        this.lavaData = lavaData;
        addResultSlot();
        addInputSlots();
        addPlayerInventory(playerInventory);
        addPlayerHotbar(playerInventory);
        // Registering the data slot makes the server's lava reading sync into the client's
        // standalone slot.
        addDataSlot(this.lavaData);
        // Builds the initial preview from whatever the inputs already hold.
        updateResult();
    }

    /**
     * Each read asks the block entity for its current lava, and writes are ignored, so the block
     * entity alone owns the value on the server.
     */
    private static DataSlot createLavaData(ForgeAnvilBlockEntity blockEntity) {
        return new DataSlot() {
            @Override
            public int get() {
                return blockEntity.getLavaAmount();
            }

            @Override
            public void set(int value) {
            }
        };
    }

    private void addResultSlot() {
        // The result slot never accepts items, and pickup is gated by canTakeOutput.
        addSlot(new Slot(resultSlots, 0, RESULT_X, RESULT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public boolean mayPickup(Player player) {
                return canTakeOutput(player);
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                // takeResult runs before super.onTake, so lava, levels and inputs are spent as the
                // item leaves the slot.
                takeResult(player);
                super.onTake(player, stack);
            }
        });
    }

    private void addInputSlots() {
        addSlot(singleItemSlot(inputSlots, EQUIPMENT_SLOT, EQUIPMENT_X, EQUIPMENT_Y, ForgeUpgradeSystem::isForgeBase));
        addSlot(singleItemSlot(inputSlots, CATALYST_SLOT, CATALYST_X, CATALYST_Y,
            stack -> !stack.isEmpty() && ForgeUpgradeSystem.isCatalyst(stack)));
        addSlot(singleItemSlot(inputSlots, TOP_SLOT, TOP_X, TOP_Y, ForgeUpgradeSystem::isMaterial));
        addSlot(singleItemSlot(inputSlots, BOTTOM_SLOT, BOTTOM_X, BOTTOM_Y, ForgeUpgradeSystem::isMaterial));
        addSlot(singleItemSlot(inputSlots, LEFT_SLOT, LEFT_X, LEFT_Y, ForgeUpgradeSystem::isMaterial));
        addSlot(singleItemSlot(inputSlots, RIGHT_SLOT, RIGHT_X, RIGHT_Y, ForgeUpgradeSystem::isMaterial));
    }

    /**
     * Every input holds at most one item, so removing one from a slot during forging always
     * empties it.
     */
    private static Slot singleItemSlot(Container container, int index, int x, int y, Predicate<ItemStack> predicate) {
        return new Slot(container, index, x, y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return predicate.test(stack);
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        };
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9–35 are the three main rows, and 0–8 are the hotbar added
                // afterwards.
                addSlot(new Slot(inventory, column + row * 9 + 9,
                    PLAYER_INVENTORY_X + column * 18,
                    PLAYER_INVENTORY_Y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory) {
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, PLAYER_INVENTORY_X + column * 18, HOTBAR_Y));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu closes once the player is farther than 4 blocks away or the block is no longer
        // a forge anvil.
        return player.canInteractWithBlock(blockPos, 4.0)
            && player.level().getBlockState(blockPos).is(ModBlocks.FORGE_ANVIL.get());
    }

    @Override
    public void slotsChanged(Container container) {
        super.slotsChanged(container);
        // Only changes to the inputs trigger a recompute; changes to the result container itself
        // do not.
        if (container == inputSlots) {
            updateResult();
        }
    }

    @Override
    public void broadcastChanges() {
        // A recompute on every server broadcast lets changes that don't pass through slotsChanged,
        // such as the lava level, still update the preview.
        if (!playerInventory.player.level().isClientSide) {
            updateResult();
        }
        super.broadcastChanges();
    }

    public void refreshResult() {
        updateResult();
    }

    private void updateResult() {
        ItemStack newResult = createResultItem();
        ItemStack oldResult = resultSlots.getItem(RESULT_MENU_SLOT);
        // The result slot is written only when the new preview differs, so an unchanged preview is
        // not set again.
        if (!ItemStack.matches(oldResult, newResult)) {
            resultSlots.setItem(RESULT_MENU_SLOT, newResult);
        }
    }

    private ItemStack createResultItem() {
        ItemStack base = getBaseStack();
        List<ItemStack> materials = getMaterialStacks();
        ForgeUpgradeSystem.ForgeCost cost = getCost();
        // The preview is empty without a valid base, when nothing would change, or when lava is
        // short. Experience is not checked here, so the preview still shows; canTakeOutput
        // enforces the level cost.
        if (!ForgeUpgradeSystem.isForgeBase(base) || !cost.hasChanges() || getLavaAmount() < cost.lava()) {
            return ItemStack.EMPTY;
        }
        return ForgeUpgradeSystem.createResult(base, materials, getCatalystStack());
    }

    private boolean canTakeOutput(Player player) {
        ForgeUpgradeSystem.ForgeCost cost = getCost();
        // Creative players skip the level check; e.g. with a cost of 5 levels, a survival player
        // at level 4 cannot take the result.
        return !resultSlots.getItem(RESULT_MENU_SLOT).isEmpty()
            && cost.hasChanges()
            && getLavaAmount() >= cost.lava()
            && (player.getAbilities().instabuild || player.experienceLevel >= cost.xpLevels());
    }

    private void takeResult(Player player) {
        // Only the server spends resources; the client just lets the move happen visually.
        if (player.level().isClientSide) {
            return;
        }
        // Copies capture the pre-forge inputs, because the cost, the catalyst swap and the
        // catalyst consumption all depend on the state before removal.
        ItemStack baseBeforeForge = getBaseStack().copy();
        ItemStack catalystInput = getCatalystStack().copy();
        // The cost is recomputed from the live inputs rather than taken from the preview.
        ForgeUpgradeSystem.ForgeCost cost = ForgeUpgradeSystem.calculateCost(baseBeforeForge, getMaterialStacks(), catalystInput);
        if (!cost.hasChanges()
            || (!player.getAbilities().instabuild && player.experienceLevel < cost.xpLevels())) {
            return;
        }
        ForgeAnvilBlockEntity blockEntity = getBlockEntity();
        // Lava is spent before experience or items, and a missing block entity or failed lava draw
        // stops everything.
        if (blockEntity == null || !blockEntity.consumeLava(cost.lava())) {
            return;
        }
        if (!player.getAbilities().instabuild) {
            player.giveExperienceLevels(-cost.xpLevels());
        }
        ItemStack replacedCatalyst = ForgeUpgradeSystem.getReplacedCatalystStack(baseBeforeForge, catalystInput);
        boolean consumeCatalyst = ForgeUpgradeSystem.catalystWillBeConsumed(baseBeforeForge, catalystInput);
        // Each used input slot holds a single item, so removing one empties it; empty material
        // slots are skipped.
        inputSlots.removeItem(EQUIPMENT_SLOT, 1);
        for (int slot : new int[] {TOP_SLOT, BOTTOM_SLOT, LEFT_SLOT, RIGHT_SLOT}) {
            if (!inputSlots.getItem(slot).isEmpty()) {
                inputSlots.removeItem(slot, 1);
            }
        }
        // The catalyst stays in its slot unless ForgeUpgradeSystem reports that it is consumed.
        if (consumeCatalyst && !inputSlots.getItem(CATALYST_SLOT).isEmpty()) {
            inputSlots.removeItem(CATALYST_SLOT, 1);
        }
        // A catalyst that the forge replaced on the base goes back to the player.
        if (!replacedCatalyst.isEmpty()) {
            giveOrDrop(player, replacedCatalyst);
        }
        player.level().playSound(null, blockPos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        // Marking the inputs changed and then recomputing clears the preview for the now-empty
        // slots.
        inputSlots.setChanged();
        updateResult();
    }

    private static void giveOrDrop(Player player, ItemStack stack) {
        // Whatever part of the stack the inventory cannot take is dropped at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }

    private ForgeAnvilBlockEntity getBlockEntity() {
        // Returns null when the block entity at the position is gone or is another type.
        return playerInventory.player.level().getBlockEntity(blockPos) instanceof ForgeAnvilBlockEntity blockEntity ? blockEntity : null;
    }

    public ItemStack getBaseStack() {
        return inputSlots.getItem(EQUIPMENT_SLOT);
    }

    public ItemStack getCatalystStack() {
        return inputSlots.getItem(CATALYST_SLOT);
    }

    public ForgeEquipmentCategory getEquipmentCategory() {
        return ForgeEquipmentCategory.from(getBaseStack());
    }

    public ForgeCatalyst getInstalledCatalyst() {
        return ForgeUpgradeSystem.getStoredCatalyst(getBaseStack());
    }

    public ForgeCatalyst getEffectiveCatalyst() {
        return ForgeUpgradeSystem.getEffectiveCatalyst(getBaseStack(), getCatalystStack());
    }

    public boolean willConsumeCatalyst() {
        return ForgeUpgradeSystem.catalystWillBeConsumed(getBaseStack(), getCatalystStack());
    }

    public int getMaterialLevel(ForgeMaterial material) {
        return ForgeUpgradeSystem.getStoredMaterialCount(getBaseStack(), material);
    }

    public int getAttributeCount() {
        return ForgeUpgradeSystem.getStoredAttributeCount(getBaseStack());
    }

    public int getForgeOperations() {
        return ForgeUpgradeSystem.getStoredOperations(getBaseStack());
    }

    /**
     * Describes one unit of the material for the base's category, scaled by the multiplier of the
     * catalyst in effect.
     */
    public String getMaterialDescription(ForgeMaterial material) {
        return ForgeUpgradePresentation.describe(
            material,
            getEquipmentCategory(),
            1,
            ForgeUpgradeSystem.effectiveCatalystMultiplier(getBaseStack(), getCatalystStack())
        );
    }

    /**
     * True if any of the four material slots holds a recognised material.
     */
    public boolean hasMaterialInput() {
        for (ItemStack stack : getMaterialStacks()) {
            if (ForgeUpgradeSystem.isMaterial(stack)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasForgeAction() {
        return getCost().hasChanges();
    }

    public boolean hasEnoughExperience() {
        Player player = playerInventory.player;
        return player.getAbilities().instabuild || player.experienceLevel >= getXpCost();
    }

    public int getLavaAmount() {
        return lavaData.get();
    }

    /**
     * A fixed constant, not read from the block entity.
     */
    public int getLavaCapacity() {
        return 16000;
    }

    public int getForgeCost() {
        return getCost().lava();
    }

    public int getXpCost() {
        return getCost().xpLevels();
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    private ForgeUpgradeSystem.ForgeCost getCost() {
        return ForgeUpgradeSystem.calculateCost(getBaseStack(), getMaterialStacks(), getCatalystStack());
    }

    private List<ItemStack> getMaterialStacks() {
        return List.of(
            inputSlots.getItem(TOP_SLOT),
            inputSlots.getItem(BOTTOM_SLOT),
            inputSlots.getItem(LEFT_SLOT),
            inputSlots.getItem(RIGHT_SLOT)
        );
    }

    /**
     * Shift-click routing: the result and the inputs go to the player inventory, and player items
     * go to the input that accepts their type.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= slots.size()) {
            return ItemStack.EMPTY;
        }

        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();

        if (index == RESULT_MENU_SLOT) {
            // The result fills the player range from the end (reverse = true), so the hotbar fills
            // first.
            if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, true)) {
                return ItemStack.EMPTY;
            }
            slot.onQuickCraft(stack, original);
        } else if (index >= EQUIPMENT_MENU_SLOT && index < MATERIAL_MENU_START + 4) {
            if (!moveItemStackTo(stack, PLAYER_INVENTORY_START, PLAYER_INVENTORY_END, false)) {
                return ItemStack.EMPTY;
            }
        } else if (ForgeUpgradeSystem.isForgeBase(stack)) {
            if (!moveItemStackTo(stack, EQUIPMENT_MENU_SLOT, CATALYST_MENU_SLOT, false)) {
                return ItemStack.EMPTY;
            }
        } else if (ForgeUpgradeSystem.isCatalyst(stack) && !stack.isEmpty()) {
            if (!moveItemStackTo(stack, CATALYST_MENU_SLOT, CATALYST_MENU_SLOT + 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (ForgeUpgradeSystem.isMaterial(stack)) {
            if (!moveItemStackTo(stack, MATERIAL_MENU_START, INPUT_MENU_END, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            return ItemStack.EMPTY;
        }

        // A fully moved source slot is cleared; otherwise the remainder is kept and the slot is
        // only marked changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // If nothing moved, EMPTY is returned, which ends the repeated shift-click in
        // AbstractContainerMenu.
        if (stack.getCount() == original.getCount()) {
            return ItemStack.EMPTY;
        }
        // For the result slot this triggers takeResult, so shift-clicking spends the same
        // resources as a normal pickup.
        slot.onTake(player, stack);
        return original;
    }
}
