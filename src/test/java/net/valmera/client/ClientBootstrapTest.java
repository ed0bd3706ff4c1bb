/*
 * Checks what the client start registers on the client host: the mod's key mappings with their
 * default keys and category, a screen factory for each listed menu, the special effects of the two
 * mod dimensions, and a renderer for every entity type in the valmera namespace. Nothing is
 * clicked or played; the test only reads what the start put into the registries.
 */
package net.valmera.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.valmera.Client.dimension.DungeonDimensionEffects;
import net.valmera.Client.entity.NpcRenderer;
import net.valmera.client.renderer.entity.monster.BanditRenderer;
import net.valmera.client.renderer.entity.monster.NecromancerRenderer;
import net.valmera.client.renderer.entity.monster.ThemodMonsterRenderer;
import net.valmera.client.renderer.gate.GateRenderer;
import net.valmera.client.world.VoidDimensionEffects;
import net.valmera.registry.ModEntities;
import net.valmera.registry.ModMenus;
import org.junit.jupiter.api.Test;

class ClientBootstrapTest extends ClientTestSupport {
    @Test
    void theClientStartRegistersKeysMenuScreensDimensionEffectsAndARendererForEveryEntity() {
        // Each row pairs a mapping name with its default GLFW key code; the loop looks the name
        // up, so a missing mapping fails with that name as the message.
        List<Object[]> keys = List.of(
                new Object[] {"key.themod.open_profile", GLFW.GLFW_KEY_H},
                new Object[] {"key.themod.race_ability_one", GLFW.GLFW_KEY_Z},
                new Object[] {"key.themod.race_ability_two", GLFW.GLFW_KEY_X},
                new Object[] {"key.themod.stamina_action", GLFW.GLFW_KEY_R});
        for (Object[] key : keys) {
            KeyMapping mapping = MC.findKeyMapping((String) key[0]);
            assertNotNull(mapping, (String) key[0]);
            assertEquals(key[1], mapping.getKey().getValue());
            assertEquals("key.categories.valmera", mapping.getCategory());
        }

        // Each listed menu type must have a screen factory; the failure message names the menu's
        // id.
        for (var menu : List.of(ModMenus.FORGE_ANVIL, ModMenus.NPC_INVENTORY, ModMenus.NPC_COOK, ModMenus.NPC_TRADE, ModMenus.VAULT)) {
            assertTrue(MenuScreens.getScreenFactory(menu.get()).isPresent(), menu.getId().toString());
        }

        DimensionSpecialEffects voidEffects = HOST.dimensionEffects.get(ResourceLocation.fromNamespaceAndPath("valmera", "void"));
        DimensionSpecialEffects dungeon = HOST.dimensionEffects.get(ResourceLocation.fromNamespaceAndPath("valmera", "dungeon"));
        assertInstanceOf(VoidDimensionEffects.class, voidEffects);
        assertInstanceOf(DungeonDimensionEffects.class, dungeon);
        // The void scales the fog colour to 8% at full brightness: (0.5, 0.6, 1.0) × 0.08 = (0.04,
        // 0.048, 0.08), compared by distance within 1e-9 to allow for floating-point error, while
        // the dungeon returns the colour unchanged.
        Vec3 fog = new Vec3(0.5D, 0.6D, 1.0D);
        assertEquals(new Vec3(0.04D, 0.048D, 0.08D).distanceTo(voidEffects.getBrightnessDependentFogColor(fog, 1.0F)), 0.0D, 1.0E-9D,
                "the void darkens the fog to 8%");
        assertEquals(fog, dungeon.getBrightnessDependentFogColor(fog, 1.0F));
        assertFalse(voidEffects.isFoggyAt(0, 0) || dungeon.isFoggyAt(0, 0));

        // Walks the whole entity registry but checks only types whose key namespace is valmera, so
        // a new mod entity without a renderer fails here with its key as the message.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(type).getNamespace().equals("valmera")) {
                assertNotNull(HOST.entityRenderers.get(type), BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
            }
        }
        // Vampire and dwarf share the generic monster renderer, while bandit, necromancer, NPC and
        // gate each have their own renderer class.
        assertInstanceOf(ThemodMonsterRenderer.class, HOST.entityRenderers.get(ModEntities.VAMPIRE.get()));
        assertInstanceOf(ThemodMonsterRenderer.class, HOST.entityRenderers.get(ModEntities.DWARF.get()));
        assertInstanceOf(BanditRenderer.class, HOST.entityRenderers.get(ModEntities.BANDIT.get()));
        assertInstanceOf(NecromancerRenderer.class, HOST.entityRenderers.get(ModEntities.NECROMANCER.get()));
        assertInstanceOf(NpcRenderer.class, HOST.entityRenderers.get(ModEntities.NPC.get()));
        assertInstanceOf(GateRenderer.class, HOST.entityRenderers.get(ModEntities.GATE.get()));
    }
}
