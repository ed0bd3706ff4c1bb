package net.valmera.client.renderer.entity.monster;

import net.valmera.client.texture.entity.monster.RpgMobSkinRegistry;
import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renderizador GeckoLib dos monstros por nome: geo/entity/<nome>, animations/entity/<nome> e a skin sorteada
 * (RpgMobSkinRegistry) ou textures/entity/<nome>.png.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ThemodMonsterRenderer<T extends Mob> extends GeoEntityRenderer {
    public ThemodMonsterRenderer(EntityRendererProvider.Context context, String textureName, float shadowRadius, float scale) {
        super(context, new MonsterModel(textureName));
        this.shadowRadius = shadowRadius;
        this.withScale(scale);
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
