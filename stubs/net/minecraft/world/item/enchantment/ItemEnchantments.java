// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Enchantment levels on a stack, by enchantment id. */
public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    /**
     * Keyed by id here; the game's class keys levels by enchantment holder.
     */
    private final Map<ResourceLocation, Integer> levels;

    public ItemEnchantments(Map<ResourceLocation, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public int getLevel(ResourceLocation enchantment) { return levels.getOrDefault(enchantment, 0); }

    public Map<ResourceLocation, Integer> levels() { return levels; }

    public int size() { return levels.size(); }

    public boolean isEmpty() { return levels.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o instanceof ItemEnchantments e && e.levels.equals(levels); }

    @Override
    public int hashCode() { return levels.hashCode(); }

    @Override
    public String toString() { return "ItemEnchantments{" + levels + "}"; }
}
