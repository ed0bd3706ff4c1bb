/*
 * Draws a named monster by passing each render call to a GeckoLib GeoEntityRenderer built around
 * an inner GeoModel. The model maps the constructor's name to fixed geometry and animation paths
 * in the "valmera" namespace. It asks RpgMobSkinRegistry for the texture, using the entity's own
 * RPG type and skin seed when the entity is an AbstractRpgMobEntity. The outer renderer only sets
 * the shadow radius and answers texture lookups through the same model, so drawing and texture
 * queries agree on the skin.
 */
package net.valmera.client.renderer.entity.monster;

import com.mojang.blaze3d.vertex.PoseStack;

import net.valmera.client.texture.entity.monster.RpgMobSkinRegistry;
import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderizador dos monstros por nome: repassa a um renderizador GeckoLib com geo/entity/<nome>,
 * animations/entity/<nome> e a skin sorteada (RpgMobSkinRegistry) ou textures/entity/<nome>.png.
 */
public class ThemodMonsterRenderer<T extends Mob> extends EntityRenderer<T> {
    /**
     * Shared by the Geo renderer and getTextureLocation, so both resolve textures the same way.
     */
    private final MonsterModel model;
    @SuppressWarnings("rawtypes")
    private final GeoEntityRenderer geoRenderer;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public ThemodMonsterRenderer(EntityRendererProvider.Context context, String textureName, float shadowRadius, float scale) {
        super(context);
        this.model = new MonsterModel(textureName);
        // The raw type bridges T extends Mob and a model typed on GeoAnimatable; scale applies to
        // the Geo renderer, while the shadow radius is set on this outer renderer.
        this.geoRenderer = new GeoEntityRenderer(context, model).withScale(scale);
        this.shadowRadius = shadowRadius;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        geoRenderer.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        // Every entity passed here must also implement GeoAnimatable; otherwise the cast throws
        // ClassCastException.
        return model.getTextureResource((GeoAnimatable) entity);
    }

    private static final class MonsterModel extends GeoModel<GeoAnimatable> {
        private final String name;

        private MonsterModel(String name) {
            this.name = name;
        }

        @Override
        public ResourceLocation getModelResource(GeoAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("valmera", "geo/entity/" + name + ".geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(GeoAnimatable animatable) {
            // Animatables that are not AbstractRpgMobEntity fall back to the constructor name with
            // seed 0, so they all share a single skin per name.
            return animatable instanceof AbstractRpgMobEntity mob
                    ? RpgMobSkinRegistry.resolve(mob.rpgType(), mob.skinSeed())
                    : RpgMobSkinRegistry.resolve(name, 0L);
        }

        @Override
        public ResourceLocation getAnimationResource(GeoAnimatable animatable) {
            return ResourceLocation.fromNamespaceAndPath("valmera", "animations/entity/" + name + ".animation.json");
        }
    }
}
