/*
 * Checks what the client renderers resolve without drawing anything. It reads the texture the
 * renderer registered for each entity type gives a djinn, vampire, bandit or gate. It also reads
 * whether the local player's body, hand and arm render events are cancelled under the effects that
 * hide a player, by posting those events on the NeoForge event bus.
 */
package net.valmera.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.valmera.client.ClientTestSupport;
import net.valmera.effect.ModEffects;
import net.valmera.gate.GateEntity;
import net.valmera.gate.GateVariant;
import net.valmera.registry.ModEntities;
import org.junit.jupiter.api.Test;

class RenderersTest extends ClientTestSupport {
    /**
     * AREIA and FUMACA are the only djinn skins accepted; any other result, such as a glow mask
     * texture, fails.
     */
    private static final ResourceLocation AREIA = ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/djinn/skins/djinn_areia.png");
    private static final ResourceLocation FUMACA = ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/djinn/skins/djinn_fumaca.png");

    @SuppressWarnings("unchecked")
    private static <T extends Entity> ResourceLocation texture(EntityType<T> type, T entity) {
        return ((EntityRenderer<T>) HOST.entityRenderers.get(type)).getTextureLocation(entity);
    }

    @Test
    void monstersWearOneOfTheirSkinsByTheirSeedAndTheNamedTextureWithoutSkins() {
        ServerLevel level = HOST.server.overworld();
        Set<ResourceLocation> worn = new HashSet<>();
        // Twelve new djinns must each wear one of the two skins, keep it on a second lookup, and
        // together cover both; if each skin were equally likely, all twelve landing on one skin
        // has a chance of 2 in 4096.
        for (int i = 0; i < 12; i++) {
            var djinn = ModEntities.DJINN.get().create(level);
            ResourceLocation skin = texture(ModEntities.DJINN.get(), djinn);
            assertTrue(skin.equals(AREIA) || skin.equals(FUMACA), skin + " (the glow mask is no skin)");
            assertEquals(skin, texture(ModEntities.DJINN.get(), djinn), "a mob keeps its skin");
            worn.add(skin);
        }
        assertEquals(Set.of(AREIA, FUMACA), worn, "the seeds spread over both skins");

        // The vampire and the bandit have no skin list, so each resolves to its single named
        // texture.
        assertEquals(ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/vampire.png"),
                texture(ModEntities.VAMPIRE.get(), ModEntities.VAMPIRE.get().create(level)));
        assertEquals(ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/bandit.png"),
                texture(ModEntities.BANDIT.get(), ModEntities.BANDIT.get().create(level)), "the GeckoLib RPG renderer resolves the same way");
    }

    @Test
    void aGateWearsItsColoursTexture() {
        GateEntity gate = ModEntities.GATE.get().create(HOST.server.overworld());
        // Changing the variant of the same entity changes the texture at the next lookup, so the
        // texture follows the current variant.
        gate.setVariant(GateVariant.RED);
        assertEquals(ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/gate_red.png"), texture(ModEntities.GATE.get(), gate));
        gate.setVariant(GateVariant.BLACK);
        assertEquals(ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/gate_black.png"), texture(ModEntities.GATE.get(), gate));
    }

    @Test
    void aPlayerInBatFormIsNotDrawnNorAreItsHandsAndArms() {
        ServerPlayer player = play(false);
        assertFalse(hidden());
        // Bat form and natural camouflage each hide the player on their own; effects are cleared
        // between them, and a tick after each change lets the client see it.
        player.addEffect(new MobEffectInstance(ModEffects.BAT_FORM, 200));
        tick(1);
        assertTrue(hidden());
        player.removeAllEffects();
        player.addEffect(new MobEffectInstance(ModEffects.NATURAL_CAMOUFLAGE, 200));
        tick(1);
        assertTrue(hidden());
        player.removeAllEffects();
        tick(1);
        assertFalse(hidden());
    }

    // What the game asks before drawing the local player, its hand and its arm: true when all three are cancelled.
    private static boolean hidden() {
        // Each event is built as the game would post it before drawing, and only its cancelled
        // flag is read, so the pose stacks and the null and zero arguments are never drawn with.
        boolean body = NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(MC.player, 1.0F, new PoseStack(), null, 0)).isCanceled();
        boolean hand = NeoForge.EVENT_BUS.post(new RenderHandEvent(InteractionHand.MAIN_HAND, new PoseStack(), null, 0, 1.0F, ItemStack.EMPTY)).isCanceled();
        boolean arm = NeoForge.EVENT_BUS.post(new RenderArmEvent(new PoseStack(), null, 0, MC.player)).isCanceled();
        // All three must agree, so a state that hides the body but not the hand or arm fails here
        // instead of giving a mixed answer.
        assertEquals(body, hand);
        assertEquals(body, arm);
        return body;
    }
}
