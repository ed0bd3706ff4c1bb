/*
 * Declares the mod's blocks and their block items through two deferred registers in the valmera
 * namespace. These are three blocks with their own classes (forge anvil, vault, NPC barrier), a
 * storage block and a deepslate ore for each of six metals, and a standalone hammer item. Every
 * entry is a supplier, so nothing is built until register attaches both registers to the mod event
 * bus and the registry events run. Item suppliers read their block holders at that point, after
 * the blocks exist. The private helpers hold the property sets that the metal blocks and items
 * repeat.
 */
package net.valmera.registry;

import net.valmera.block.ForgeAnvilBlock;
import net.valmera.block.NpcBarrierBlock;
import net.valmera.block.VaultBlock;
import net.valmera.item.BlacksmithHammerItem;
import net.valmera.item.ForgeAnvilItem;
import net.valmera.item.VaultItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Blocks and items live in separate registries, so a block and its item can share a path such
     * as forge_anvil without clashing.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("valmera");
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("valmera");

    /**
     * noOcclusion keeps adjacent block faces from being culled behind the anvil's model, and
     * PushReaction.BLOCK stops pistons from moving it.
     */
    public static final DeferredBlock<ForgeAnvilBlock> FORGE_ANVIL = BLOCKS.register("forge_anvil", () ->
            new ForgeAnvilBlock(BlockBehaviour.Properties.of()
                    .strength(3.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()
                    .pushReaction(PushReaction.BLOCK)));

    public static final DeferredItem<ForgeAnvilItem> FORGE_ANVIL_ITEM =
            ITEMS.register("forge_anvil", () -> new ForgeAnvilItem(FORGE_ANVIL.get(), new Item.Properties()));

    /**
     * Hardness 5 with an explosion resistance of 1200 makes the vault slow to mine and very hard
     * to blow up.
     */
    public static final DeferredBlock<VaultBlock> VAULT = BLOCKS.register("vault", () ->
            new VaultBlock(BlockBehaviour.Properties.of()
                    .strength(5.0F, 1200.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()
                    .noOcclusion()));

    /**
     * The vault item is RARE, while the anvil and barrier items keep default rarity.
     */
    public static final DeferredItem<VaultItem> VAULT_ITEM =
            ITEMS.register("vault", () -> new VaultItem(VAULT.get(), new Item.Properties().rarity(Rarity.RARE)));

    public static final DeferredBlock<NpcBarrierBlock> NPC_BARRIER = BLOCKS.register("npc_barrier", () ->
            new NpcBarrierBlock(BlockBehaviour.Properties.of()
                    .strength(0.0F, 3_600_000.0F)
                    .noOcclusion()
                    .isValidSpawn((state, level, pos, entityType) -> false)
                    .isViewBlocking((state, level, pos) -> false)
                    .pushReaction(PushReaction.BLOCK)));

    public static final DeferredItem<BlockItem> NPC_BARRIER_ITEM =
            ITEMS.register("npc_barrier", () -> new BlockItem(NPC_BARRIER.get(), new Item.Properties()));

    /**
     * The hammer is a plain item with no block behind it, and it takes 256 uses of damage.
     */
    public static final DeferredItem<BlacksmithHammerItem> BLACKSMITH_HAMMER =
            ITEMS.register("blacksmith_hammer", () -> new BlacksmithHammerItem(new Item.Properties()
                    .durability(256)
                    .rarity(Rarity.UNCOMMON)));

    /**
     * Every metal follows the same pattern: a storage block with its own hardness and resistance
     * pair, then a deepslate ore with fixed shared properties, each followed by its block item.
     * Ignisium is the only metal whose items are fire resistant.
     */
    public static final DeferredBlock<Block> ABISSALITA_BLOCK = BLOCKS.register("abissalita_block", () -> storageBlock(4.5F, 7.0F));
    public static final DeferredItem<BlockItem> ABISSALITA_BLOCK_ITEM = blockItem("abissalita_block", ABISSALITA_BLOCK, Rarity.UNCOMMON, false);
    public static final DeferredBlock<Block> DEEPSLATE_ABISSALITA_ORE = BLOCKS.register("deepslate_abissalita_ore", ModBlocks::deepslateOre);
    public static final DeferredItem<BlockItem> DEEPSLATE_ABISSALITA_ORE_ITEM = blockItem("deepslate_abissalita_ore", DEEPSLATE_ABISSALITA_ORE, Rarity.UNCOMMON, false);

    public static final DeferredBlock<Block> AUROTIUM_BLOCK = BLOCKS.register("aurotium_block", () -> storageBlock(4.0F, 6.0F));
    public static final DeferredItem<BlockItem> AUROTIUM_BLOCK_ITEM = blockItem("aurotium_block", AUROTIUM_BLOCK, Rarity.UNCOMMON, false);
    public static final DeferredBlock<Block> DEEPSLATE_AUROTIUM_ORE = BLOCKS.register("deepslate_aurotium_ore", ModBlocks::deepslateOre);
    public static final DeferredItem<BlockItem> DEEPSLATE_AUROTIUM_ORE_ITEM = blockItem("deepslate_aurotium_ore", DEEPSLATE_AUROTIUM_ORE, Rarity.UNCOMMON, false);

    public static final DeferredBlock<Block> IGNISIUM_BLOCK = BLOCKS.register("ignisium_block", () -> storageBlock(5.0F, 8.0F));
    public static final DeferredItem<BlockItem> IGNISIUM_BLOCK_ITEM = blockItem("ignisium_block", IGNISIUM_BLOCK, Rarity.RARE, true);
    public static final DeferredBlock<Block> DEEPSLATE_IGNISIUM_ORE = BLOCKS.register("deepslate_ignisium_ore", ModBlocks::deepslateOre);
    public static final DeferredItem<BlockItem> DEEPSLATE_IGNISIUM_ORE_ITEM = blockItem("deepslate_ignisium_ore", DEEPSLATE_IGNISIUM_ORE, Rarity.RARE, true);

    public static final DeferredBlock<Block> ORICALCO_BLOCK = BLOCKS.register("oricalco_block", () -> storageBlock(5.5F, 9.0F));
    public static final DeferredItem<BlockItem> ORICALCO_BLOCK_ITEM = blockItem("oricalco_block", ORICALCO_BLOCK, Rarity.RARE, false);
    public static final DeferredBlock<Block> DEEPSLATE_ORICALCO_ORE = BLOCKS.register("deepslate_oricalco_ore", ModBlocks::deepslateOre);
    public static final DeferredItem<BlockItem> DEEPSLATE_ORICALCO_ORE_ITEM = blockItem("deepslate_oricalco_ore", DEEPSLATE_ORICALCO_ORE, Rarity.RARE, false);

    public static final DeferredBlock<Block> ADAMANTITA_BLOCK = BLOCKS.register("adamantita_block", () -> storageBlock(6.0F, 10.0F));
    public static final DeferredItem<BlockItem> ADAMANTITA_BLOCK_ITEM = blockItem("adamantita_block", ADAMANTITA_BLOCK, Rarity.RARE, false);
    public static final DeferredBlock<Block> DEEPSLATE_ADAMANTITA_ORE = BLOCKS.register("deepslate_adamantita_ore", ModBlocks::deepslateOre);
    public static final DeferredItem<BlockItem> DEEPSLATE_ADAMANTITA_ORE_ITEM = blockItem("deepslate_adamantita_ore", DEEPSLATE_ADAMANTITA_ORE, Rarity.RARE, false);

    public static final DeferredBlock<Block> UMBRITA_BLOCK = BLOCKS.register("umbrita_block", () -> storageBlock(4.5F, 7.5F));
    public static final DeferredItem<BlockItem> UMBRITA_BLOCK_ITEM = blockItem("umbrita_block", UMBRITA_BLOCK, Rarity.RARE, false);
    public static final DeferredBlock<Block> DEEPSLATE_UMBRITA_ORE = BLOCKS.register("deepslate_umbrita_ore", ModBlocks::deepslateOre);
    public static final DeferredItem<BlockItem> DEEPSLATE_UMBRITA_ORE_ITEM = blockItem("deepslate_umbrita_ore", DEEPSLATE_UMBRITA_ORE, Rarity.RARE, false);

    private ModBlocks() {
    }

    /**
     * This must run during mod construction, before the registry events fire, or none of the
     * suppliers above is ever registered.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
    }

    /**
     * Builds a new metal-sounding block that drops only when mined with the correct tool. The
     * strength argument is hardness, and resistance is explosion resistance.
     */
    private static Block storageBlock(float strength, float resistance) {
        return new Block(BlockBehaviour.Properties.of()
                .strength(strength, resistance)
                .sound(SoundType.METAL)
                .requiresCorrectToolForDrops());
    }

    /**
     * Called once per ore through a method reference, so each ore is a distinct Block instance
     * with identical properties.
     */
    private static Block deepslateOre() {
        return new Block(BlockBehaviour.Properties.of()
                .strength(4.5F, 5.0F)
                .sound(SoundType.DEEPSLATE)
                .requiresCorrectToolForDrops());
    }

    /**
     * Registers a BlockItem whose block is resolved only inside the supplier, when the item
     * registry fires.
     */
    private static DeferredItem<BlockItem> blockItem(String name, DeferredBlock<? extends Block> block, Rarity rarity, boolean fireResistant) {
        Item.Properties properties = new Item.Properties().rarity(rarity);
        if (fireResistant) {
            properties = properties.fireResistant();
        }
        // The lambda needs an effectively final variable, and properties may have been reassigned
        // above.
        Item.Properties finalProperties = properties;
        return ITEMS.register(name, () -> new BlockItem(block.get(), finalProperties));
    }
}
