/*
 * Supplies GeckoLib with the geometry, texture and animation locations for each RPG mob, chosen by
 * the mob's type. Geometry and animation paths are built once per type in a static block and then
 * looked up from enum maps. The texture is handed to the skin registry together with the entity's
 * skin seed, so mobs of one type can wear different skins.
 */
package net.valmera.client.model.entity.monster;

import java.util.EnumMap;
import java.util.Map;

import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.valmera.client.texture.entity.monster.RpgMobSkinRegistry;
import net.valmera.entity.monster.RpgMobType;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public final class RpgMobModel<T extends AbstractRpgMobEntity> extends GeoModel<T> {
    private static final Map<RpgMobType, ResourceLocation> MODELS = new EnumMap<>(RpgMobType.class);
    private static final Map<RpgMobType, ResourceLocation> ANIMATIONS = new EnumMap<>(RpgMobType.class);

    static {
        // Every enum constant gets an entry in both maps, so the lookups below always find a value
        // for any type. For example, a type whose id() is "goblin" maps to
        // geo/entity/goblin.geo.json.
        for (RpgMobType type : RpgMobType.values()) {
            MODELS.put(type, resource("geo/entity/" + type.id() + ".geo.json"));
            ANIMATIONS.put(type, resource("animations/entity/" + type.id() + ".animation.json"));
        }
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return MODELS.get(animatable.rpgType());
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return RpgMobSkinRegistry.resolve(animatable.rpgType(), animatable.skinSeed());
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return ANIMATIONS.get(animatable.rpgType());
    }

    /**
     * Every path built here lands in the "valmera" namespace.
     */
    private static ResourceLocation resource(String path) {
        return ResourceLocation.fromNamespaceAndPath("valmera", path);
    }
}
