/*
 * Decides whether an item stack counts as a class weapon for a given Role. It first checks the
 * item against that role's data tag, then falls back to lowercase substring rules on the item's
 * registry path plus a few vanilla item-class checks. Sword/axe detection and katana exclusion are
 * shared by several roles through the private helpers. isShield applies the same class-then-name
 * approach to shields alone. All methods are static and keep no state.
 */
package net.valmera.abilities.playerclass;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;

public final class ClassWeaponTags {

    /**
     * Each constant builds its item tag once at enum initialisation, under the valmera namespace
     * as class_weapons/<path>; FIGHTER, for example, maps to valmera:class_weapons/lutador.
     */
    public enum Role {
        FIGHTER("lutador"),
        WARRIOR("guerreiro"),
        ARCHER("arqueiro"),
        ASSASSIN("assassino"),
        PALADIN("paladino"),
        NECROMANCER("necromante"),
        CLERIC("clerigo"),
        BARBARIAN("barbaro"),
        DRUID("druida"),
        BARD("bardo"),
        WARLOCK("bruxo"),
        HUNTER("cacador"),
        ROGUE("ladino");

        private final TagKey<Item> tag;

        Role(String path) {
            this.tag = TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath("valmera", "class_weapons/" + path));
        }

        public TagKey<Item> tag() {
            return tag;
        }
    }

    private ClassWeaponTags() {
    }

    /**
     * Returns false for a null or empty stack or a null role. A tag hit returns true before any
     * name rule runs, so a tagged item qualifies even when its path matches none of the fragments
     * or matches an exclusion.
     */
    public static boolean matches(ItemStack stack, Role role) {
        if (stack == null || stack.isEmpty() || role == null) {
            return false;
        }
        if (stack.is(role.tag())) {
            return true;
        }

        Item item = stack.getItem();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // With no registry id the path is empty, so no fragment can match and only the instanceof
        // checks can succeed. Paths are lowercased with Locale.ROOT so they compare against the
        // all-lowercase fragments.
        String itemPath = id == null ? "" : id.getPath().toLowerCase(Locale.ROOT);

        // The switch expression must cover every Role constant, so adding a constant without a
        // case here will not compile.
        return switch (role) {
            case FIGHTER -> containsAny(itemPath,
                    "fighter_glove", "_gloves", "boxing_glove", "gauntlet", "knuckle", "cestus", "fist_weapon", "battle_fist");
            // Because && binds tighter than ||, the katana exclusion here guards only the
            // spear/lance/halberd branch; katanas are already rejected inside isCommonSwordOrAxe.
            // A SwordItem named "steel_katana" gives false for WARRIOR but true for ASSASSIN.
            case WARRIOR -> isCommonSwordOrAxe(item, itemPath)
                    || containsAny(itemPath, "spear", "lance", "lança", "halberd") && !isKatana(itemPath);
            case ARCHER -> item instanceof BowItem
                    || item instanceof CrossbowItem
                    || containsAny(itemPath, "bow", "crossbow", "longbow", "shortbow");
            case ASSASSIN -> containsAny(itemPath, "dagger", "katana", "tanto", "kunai", "sai", "wakizashi");
            // Unlike WARRIOR, the exclusions apply to both branches, so "iron_sword" passes but
            // "dagger_sword" fails on "dagger".
            case PALADIN -> (isCommonSwordOrAxe(item, itemPath)
                    || containsAny(itemPath, "spear", "lance", "lança"))
                    && !isKatana(itemPath)
                    && !containsAny(itemPath, "dagger", "scythe", "foice");
            case NECROMANCER -> containsAny(itemPath, "scythe", "foice", "soul_reaper", "reaper_blade");
            // Shields count for CLERIC either by class or by a path containing "shield", the same
            // two tests isShield uses.
            case CLERIC -> item instanceof ShieldItem
                    || containsAny(itemPath, "mace", "holy_staff", "cleric_staff", "scepter", "cajado_sagrado", "shield");
            case BARBARIAN -> item instanceof AxeItem
                    || containsAny(itemPath, "warhammer", "hammer", "battleaxe", "greataxe", "greatsword", "club", "maul", "clava", "machado_pesado");
            case DRUID -> containsAny(itemPath, "druid_staff", "nature_staff", "wand", "sickle", "foice_leve", "totem", "branch_staff");
            case BARD -> containsAny(itemPath, "lute", "flute", "harp", "instrument", "goat_horn", "rapier", "dagger");
            case WARLOCK -> containsAny(itemPath, "grimoire", "spellbook", "warlock_staff", "dark_staff", "wand", "tome", "cajado");
            case HUNTER -> item instanceof BowItem
                    || item instanceof CrossbowItem
                    || containsAny(itemPath, "bow", "crossbow", "spear", "javelin", "lança");
            case ROGUE -> containsAny(itemPath, "dagger", "rapier", "shortsword", "short_sword", "stiletto", "punhal");
        };
    }

    /**
     * Null or empty stacks are not shields; otherwise a ShieldItem subclass or any registry path
     * containing "shield" qualifies.
     */
    public static boolean isShield(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof ShieldItem) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && id.getPath().toLowerCase(Locale.ROOT).contains("shield");
    }

    /**
     * The katana test runs before the instanceof check, so a katana-named SwordItem is still
     * rejected. The pickaxe test matters only for the name fallback, because "pickaxe" contains
     * "axe": a plain Item at "stone_pickaxe" gives false, while one at "bronze_battleaxe" gives
     * true.
     */
    private static boolean isCommonSwordOrAxe(Item item, String itemPath) {
        if (isKatana(itemPath)) {
            return false;
        }

        // Compatibilidade com armas vanilla + mods com naming comum.
        if (item instanceof SwordItem || item instanceof AxeItem) {
            return true;
        }
        return !itemPath.contains("pickaxe")
                && containsAny(itemPath, "sword", "longsword", "greatsword", "axe", "battleaxe", "machado", "espada");
    }

    private static boolean isKatana(String itemPath) {
        return containsAny(itemPath, "katana", "wakizashi", "tanto", "nodachi");
    }

    /**
     * Plain case-sensitive substring search that stops at the first hit; with no fragments it
     * returns false.
     */
    private static boolean containsAny(String value, String... fragments) {
        for (String fragment : fragments) {
            if (value.contains(fragment)) {
                return true;
            }
        }
        return false;
    }
}
