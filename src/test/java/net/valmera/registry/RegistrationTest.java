/*
 * Reads, through reflection, the static DeferredHolder fields of five registry classes. It checks
 * that each holder's id is in the valmera namespace and that the built-in registry of its kind
 * returns the same object the holder does. A few named entities, menus, and the forge anvil block
 * and item are also looked up by id.
 */
package net.valmera.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.valmera.HostTestSupport;
import org.junit.jupiter.api.Test;

class RegistrationTest extends HostTestSupport {
    /**
     * Maps each registry key's location to its built-in registry, so a holder's key selects the
     * registry to check. A holder for a registry not listed here gets null and fails the check.
     */
    private static final Map<ResourceLocation, Registry<?>> GAME_REGISTRIES = Map.of(
            Registries.ITEM.location(), BuiltInRegistries.ITEM,
            Registries.BLOCK.location(), BuiltInRegistries.BLOCK,
            Registries.ENTITY_TYPE.location(), BuiltInRegistries.ENTITY_TYPE,
            Registries.MENU.location(), BuiltInRegistries.MENU,
            Registries.BLOCK_ENTITY_TYPE.location(), BuiltInRegistries.BLOCK_ENTITY_TYPE);

    @Test
    void everyEntryOfTheRegistryClassesIsInTheGameRegistriesUnderValmera() throws IllegalAccessException {
        List<DeferredHolder<?, ?>> holders = new ArrayList<>();
        for (Class<?> owner : List.of(ModItems.class, ModBlocks.class, ModEntities.class, ModMenus.class, ModBlockEntities.class)) {
            for (Field field : owner.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && DeferredHolder.class.isAssignableFrom(field.getType())) {
                    // setAccessible lets private fields be read, and get(null) works because only
                    // static fields pass the filter.
                    field.setAccessible(true);
                    holders.add((DeferredHolder<?, ?>) field.get(null));
                }
            }
        }
        // Requiring more than 150 holders guards against the loop finding none, which would let
        // every check below pass without testing anything.
        assertTrue(holders.size() > 150, "holders: " + holders.size());

        for (DeferredHolder<?, ?> holder : holders) {
            ResourceLocation id = holder.getId();
            assertEquals("valmera", id.getNamespace(), id.toString());
            Registry<?> registry = GAME_REGISTRIES.get(holder.getKey().registry());
            // assertSame requires identity: the registered object must be the same instance the
            // holder returns.
            assertSame(holder.get(), registry.get(id), id.toString());
        }
        for (String entity : List.of("goblin", "dwarf", "gate", "npc", "phoenix")) {
            assertTrue(BuiltInRegistries.ENTITY_TYPE.containsKey(ResourceLocation.fromNamespaceAndPath("valmera", entity)), entity);
        }
        for (String menu : List.of("forge_anvil", "npc_inventory", "npc_cook", "npc_trade", "vault")) {
            assertTrue(BuiltInRegistries.MENU.containsKey(ResourceLocation.fromNamespaceAndPath("valmera", menu)), menu);
        }
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath("valmera", "forge_anvil")));
        assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("valmera", "forge_anvil")));
    }
}
