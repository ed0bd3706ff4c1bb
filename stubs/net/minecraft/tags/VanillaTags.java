// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in only (no such class in the game): the vanilla tag contents the mod's checks rely on, in place of
 * data/minecraft/tags/*.json. Entries are minecraft ids; "*_bed" matches every minecraft id ending in "_bed".
 * Holder.Reference.is(TagKey) consults this besides the tags bound with Registry.bindTags.
 */
public final class VanillaTags {
    private static final Map<TagKey<?>, List<String>> CONTENTS = new HashMap<>();

    static {
        CONTENTS.put(BlockTags.BEDS, List.of("*_bed"));
        CONTENTS.put(BlockTags.LEAVES, List.of("*_leaves"));
        CONTENTS.put(BlockTags.PORTALS, List.of("nether_portal", "end_portal", "end_gateway"));
        CONTENTS.put(ItemTags.PICKAXES, List.of("*_pickaxe"));
        CONTENTS.put(EntityTypeTags.AQUATIC, List.of("turtle", "axolotl", "guardian", "elder_guardian", "cod", "pufferfish",
                "salmon", "tropical_fish", "dolphin", "squid", "glow_squid", "tadpole"));
        CONTENTS.put(DamageTypeTags.IS_FIRE, List.of("in_fire", "campfire", "on_fire", "lava", "hot_floor",
                "unattributed_fireball", "fireball"));
        CONTENTS.put(DamageTypeTags.IS_FALL, List.of("fall", "stalagmite"));
        CONTENTS.put(DamageTypeTags.IS_PROJECTILE, List.of("arrow", "trident", "mob_projectile", "unattributed_fireball",
                "fireball", "wither_skull", "thrown", "wind_charge", "spit"));
        CONTENTS.put(DamageTypeTags.BYPASSES_INVULNERABILITY, List.of("fell_out_of_world", "generic_kill"));
    }

    private VanillaTags() {
    }

    public static boolean contains(TagKey<?> tag, ResourceLocation id) {
        List<String> entries = CONTENTS.get(tag);
        if (entries == null || !ResourceLocation.DEFAULT_NAMESPACE.equals(id.getNamespace())) return false;
        for (String entry : entries) {
            if (entry.startsWith("*") ? id.getPath().endsWith(entry.substring(1)) : id.getPath().equals(entry)) return true;
        }
        return false;
    }
}
