/*
 * Defines a single-stack, rare item whose combat stats all come from a weapon-type enum. The
 * constructor builds main-hand attribute modifiers from the enum's damage, speed, reach and
 * knockback values and adds one spell-related modifier chosen by type. It also wraps the same type
 * in a Tier whose durability depends on the type and whose speed and damage bonus reuse the enum
 * values. Each modifier id is the item id plus a suffix, so items built with different ids get
 * distinct modifier ids.
 */
package net.valmera.item.weapon;

import io.redspace.ironsspellbooks.api.registry.AttributeRegistry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;

public class MonsterWeaponItem extends Item {

    private final MonsterWeaponType weaponType;
    private final MonsterWeaponTier tier;

    /**
     * createAttributes must be static because it runs inside the super call, before any field of
     * this instance is assigned.
     */
    public MonsterWeaponItem(ResourceLocation id, MonsterWeaponType weaponType) {
        super(new Item.Properties()
                .stacksTo(1)
                .rarity(Rarity.RARE)
                .attributes(createAttributes(id, weaponType)));
        this.weaponType = weaponType;
        this.tier = new MonsterWeaponTier(weaponType);
    }

    /**
     * Adds four ADD_VALUE main-hand modifiers from the enum, then one ADD_MULTIPLIED_BASE modifier
     * by type. For example, DEMON_CLAW yields +4.0 attack damage, -1.55 attack speed, +0.45
     * interaction range, +0.2 knockback and +3% of base fire spell power.
     */
    private static ItemAttributeModifiers createAttributes(ResourceLocation id, MonsterWeaponType weaponType) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, modifier(id, "attack_damage", weaponType.attackDamage(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, modifier(id, "attack_speed", weaponType.attackSpeed(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ENTITY_INTERACTION_RANGE, modifier(id, "entity_range", weaponType.entityRange(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_KNOCKBACK, modifier(id, "knockback", weaponType.knockback(), AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND);

        // This is a switch statement without a default, so a constant with no case simply gets no
        // extra modifier. DWARF_AXE and ORC_WARHAMMER share the 5% spell-resist bonus.
        switch (weaponType) {
            case VAMPIRE_FANG -> builder.add(AttributeRegistry.BLOOD_SPELL_POWER, modifier(id, "magic_power", 0.03D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
            case DEMON_CLAW -> builder.add(AttributeRegistry.FIRE_SPELL_POWER, modifier(id, "magic_power", 0.03D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
            case CELESTIAL_SWORD -> builder.add(AttributeRegistry.HOLY_SPELL_POWER, modifier(id, "magic_power", 0.04D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
            case DWARF_AXE, ORC_WARHAMMER -> builder.add(AttributeRegistry.SPELL_RESIST, modifier(id, "magic_resist", 0.05D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
            case FAIRY_WAND -> builder.add(AttributeRegistry.SPELL_POWER, modifier(id, "magic_power", 0.04D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
            case ELF_BOW -> builder.add(AttributeRegistry.NATURE_SPELL_POWER, modifier(id, "magic_power", 0.03D, AttributeModifier.Operation.ADD_MULTIPLIED_BASE), EquipmentSlotGroup.MAINHAND);
        }

        return builder.build();
    }

    /**
     * Keeps the item's namespace and appends "/" and the suffix to its path. For example,
     * ns:dwarf_axe with suffix knockback becomes ns:dwarf_axe/knockback.
     */
    private static AttributeModifier modifier(ResourceLocation id, String suffix, double amount, AttributeModifier.Operation operation) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "/" + suffix), amount, operation);
    }

    public MonsterWeaponType getWeaponType() {
        return this.weaponType;
    }

    public MonsterWeaponTier getTier() {
        return this.tier;
    }

    /**
     * Each constant holds an id, a display name and flat amounts that become ADD_VALUE modifiers.
     * The attack speed values are negative, so they lower attack speed.
     */
    public enum MonsterWeaponType {
        VAMPIRE_FANG("vampire_fang", "Dente de Vampiro", 3.0f, -1.65f, 0.1f),
        DEMON_CLAW("demon_claw", "Garra de Demônio", 4.0f, -1.55f, 0.2f),
        CELESTIAL_SWORD("celestial_sword", "Espada Celestial", 7.0f, -2.25f, 0.4f),
        DWARF_AXE("dwarf_axe", "Machado Anão", 9.0f, -2.85f, 0.85f),
        FAIRY_WAND("fairy_wand", "Varinha de Fada", 4.0f, -1.75f, 0.1f),
        ELF_BOW("elf_bow", "Arco Élfico", 5.0f, -2.0f, 0.2f),
        ORC_WARHAMMER("orc_warhammer", "Martelo de Guerra Orc", 11.0f, -3.05f, 1.25f);

        private final String id;
        private final String displayName;
        private final float attackDamage;
        private final float attackSpeed;
        private final float knockback;

        MonsterWeaponType(String id, String displayName, float attackDamage, float attackSpeed, float knockback) {
            this.id = id;
            this.displayName = displayName;
            this.attackDamage = attackDamage;
            this.attackSpeed = attackSpeed;
            this.knockback = knockback;
        }

        public String id() {
            return this.id;
        }

        public String displayName() {
            return this.displayName;
        }

        public float attackDamage() {
            return this.attackDamage;
        }

        public float attackSpeed() {
            return this.attackSpeed;
        }

        public float knockback() {
            return this.knockback;
        }

        /**
         * Reach bonus per type. The switch expression has no default, so a new constant will not
         * compile until it gets a value here.
         */
        public double entityRange() {
            return switch (this) {
                case VAMPIRE_FANG, DEMON_CLAW -> 0.45D;
                case CELESTIAL_SWORD -> 0.8D;
                case DWARF_AXE, ORC_WARHAMMER -> 1.0D;
                case FAIRY_WAND -> 1.1D;
                case ELF_BOW -> 1.4D;
            };
        }
    }

    /**
     * Tier view of one weapon type. Speed and damage bonus mirror the enum, enchantability is
     * fixed at 15, and the drop rules match those of a wooden tool.
     */
    public static class MonsterWeaponTier implements Tier {

        private final MonsterWeaponType weaponType;

        public MonsterWeaponTier(MonsterWeaponType weaponType) {
            this.weaponType = weaponType;
        }

        @Override
        public int getUses() {
            // Durability per type, from 800 for FAIRY_WAND up to 3000 for ORC_WARHAMMER.
            return switch (this.weaponType) {
                case VAMPIRE_FANG -> 1500;
                case DEMON_CLAW -> 2000;
                case CELESTIAL_SWORD -> 1800;
                case DWARF_AXE -> 2500;
                case FAIRY_WAND -> 800;
                case ELF_BOW -> 1200;
                case ORC_WARHAMMER -> 3000;
            };
        }

        @Override
        public float getSpeed() {
            return this.weaponType.attackSpeed();
        }

        @Override
        public float getAttackDamageBonus() {
            return this.weaponType.attackDamage();
        }

        public int getLevel() {
            return 3;
        }

        @Override
        public int getEnchantmentValue() {
            return 15;
        }

        @Override
        public Ingredient getRepairIngredient() {
            // Ingredient.EMPTY matches no item, so this tier names nothing that can repair the
            // weapon.
            return Ingredient.EMPTY;
        }

        @Override
        public TagKey<Block> getIncorrectBlocksForDrops() {
            return BlockTags.INCORRECT_FOR_WOODEN_TOOL;
        }
    }
}
