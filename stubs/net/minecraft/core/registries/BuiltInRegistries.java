// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core.registries;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The game's registries. REGISTRY lists them in registration order (the order RegisterEvent is fired in).
 * Each is filled by the vanilla class named beside it, which is loaded on the first lookup of that
 * registry (or by bootStrap()); those classes must only register in their static init, not look up.
 */
public final class BuiltInRegistries {
    private static final Set<String> LOADED_OWNERS = new HashSet<>();
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("root")));
    public static final Registry<Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    public static final Registry<SoundEvent> SOUND_EVENT = simple(Registries.SOUND_EVENT, "net.minecraft.sounds.SoundEvents");
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            simple(Registries.DATA_COMPONENT_TYPE, "net.minecraft.core.component.DataComponents");
    public static final Registry<MobEffect> MOB_EFFECT = simple(Registries.MOB_EFFECT, "net.minecraft.world.effect.MobEffects");
    public static final Registry<Attribute> ATTRIBUTE = simple(Registries.ATTRIBUTE, "net.minecraft.world.entity.ai.attributes.Attributes");
    public static final DefaultedRegistry<Block> BLOCK = defaulted(Registries.BLOCK, "air", "net.minecraft.world.level.block.Blocks");
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE =
            defaulted(Registries.ENTITY_TYPE, "pig", "net.minecraft.world.entity.EntityType");
    public static final Registry<ArmorMaterial> ARMOR_MATERIAL = simple(Registries.ARMOR_MATERIAL, "net.minecraft.world.item.ArmorMaterials");
    public static final DefaultedRegistry<Item> ITEM = defaulted(Registries.ITEM, "air", "net.minecraft.world.item.Items");
    public static final Registry<ParticleType<?>> PARTICLE_TYPE =
            simple(Registries.PARTICLE_TYPE, "net.minecraft.core.particles.ParticleTypes");
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            simple(Registries.BLOCK_ENTITY_TYPE, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final Registry<MenuType<?>> MENU = simple(Registries.MENU, "net.minecraft.world.inventory.MenuType");
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB =
            simple(Registries.CREATIVE_MODE_TAB, "net.minecraft.world.item.CreativeModeTabs");

    private BuiltInRegistries() {
    }

    /** Loads every vanilla class that fills a registry, in registry order (the host calls this at start). */
    public static void bootStrap() {
        for (Registry<?> registry : REGISTRY) {
            registry.size(); // any lookup loads the registry's vanilla class
        }
    }

    private static <T> MappedRegistry<T> simple(ResourceKey<Registry<T>> key, String owner) {
        return register(key, new MappedRegistry<>(key) {
            @Override
            protected void beforeLookup() { loadOwner(owner); }
        });
    }

    private static <T> DefaultedMappedRegistry<T> defaulted(ResourceKey<Registry<T>> key, String defaultId, String owner) {
        return register(key, new DefaultedMappedRegistry<>(defaultId, key) {
            @Override
            protected void beforeLookup() { loadOwner(owner); }
        });
    }

    private static <R extends Registry<?>> R register(ResourceKey<? extends Registry<?>> key, R registry) {
        WRITABLE_REGISTRY.register(ResourceKey.create(WRITABLE_REGISTRY.key(), key.location()), registry);
        return registry;
    }

    private static void loadOwner(String owner) {
        if (LOADED_OWNERS.add(owner)) {
            try {
                Class.forName(owner, true, BuiltInRegistries.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                // no vanilla entries of this kind in the stand-in
            }
        }
    }
}
