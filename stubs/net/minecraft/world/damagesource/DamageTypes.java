// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the built-in damage types and their definitions (the game's data); tag contents are in VanillaTags. */
public interface DamageTypes {
    ResourceKey<DamageType> IN_FIRE = key("in_fire");
    ResourceKey<DamageType> ON_FIRE = key("on_fire");
    ResourceKey<DamageType> LAVA = key("lava");
    ResourceKey<DamageType> STARVE = key("starve");
    ResourceKey<DamageType> FALL = key("fall");
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> MAGIC = key("magic");
    ResourceKey<DamageType> INDIRECT_MAGIC = key("indirect_magic");
    ResourceKey<DamageType> WITHER = key("wither");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = key("fell_out_of_world");
    ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> TRIDENT = key("trident");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");

    /**
     * The game holds no such map and loads each type's definition from the damage type registry.
     * Here the definitions are fixed in code and cover only the keys above. Any other key falls
     * back in DamageSource to a type named by its path, with zero exhaustion.
     */
    Map<ResourceKey<DamageType>, DamageType> DEFINITIONS = definitions();

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
    }

    private static Map<ResourceKey<DamageType>, DamageType> definitions() {
        Map<ResourceKey<DamageType>, DamageType> map = new HashMap<>();
        map.put(IN_FIRE, new DamageType("inFire", 0.1F));
        map.put(ON_FIRE, new DamageType("onFire", 0.0F));
        map.put(LAVA, new DamageType("lava", 0.1F));
        map.put(STARVE, new DamageType("starve", 0.0F));
        map.put(FALL, new DamageType("fall", 0.0F));
        map.put(GENERIC, new DamageType("generic", 0.0F));
        map.put(GENERIC_KILL, new DamageType("genericKill", 0.0F));
        map.put(MAGIC, new DamageType("magic", 0.0F));
        map.put(INDIRECT_MAGIC, new DamageType("indirectMagic", 0.0F));
        map.put(WITHER, new DamageType("wither", 0.0F));
        map.put(FELL_OUT_OF_WORLD, new DamageType("outOfWorld", 0.0F));
        map.put(MOB_ATTACK, new DamageType("mob", 0.1F));
        map.put(PLAYER_ATTACK, new DamageType("player", 0.1F));
        map.put(ARROW, new DamageType("arrow", 0.1F));
        map.put(TRIDENT, new DamageType("trident", 0.1F));
        map.put(FIREBALL, new DamageType("fireball", 0.1F));
        map.put(THROWN, new DamageType("thrown", 0.1F));
        map.put(MOB_PROJECTILE, new DamageType("mob", 0.1F));
        return Map.copyOf(map);
    }
}
