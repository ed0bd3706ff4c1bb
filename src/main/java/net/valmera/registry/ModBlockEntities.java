/*
 * Declares block entity types for the forge anvil and the vault through a deferred register, each
 * bound to its one valid block from ModBlocks. The type suppliers run only after register attaches
 * the deferred register to the mod event bus and registration fires. The block holders are read at
 * that point, so the blocks must already be registered by then.
 */
package net.valmera.registry;

import net.valmera.block.entity.ForgeAnvilBlockEntity;
import net.valmera.block.entity.VaultBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "valmera");

    /**
     * build(null) supplies no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ForgeAnvilBlockEntity>> FORGE_ANVIL =
            BLOCK_ENTITY_TYPES.register("forge_anvil", () -> BlockEntityType.Builder.of(
                    ForgeAnvilBlockEntity::new,
                    ModBlocks.FORGE_ANVIL.get()
            ).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VaultBlockEntity>> VAULT =
            BLOCK_ENTITY_TYPES.register("vault", () -> BlockEntityType.Builder.of(
                    VaultBlockEntity::new,
                    ModBlocks.VAULT.get()
            ).build(null));

    private ModBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
