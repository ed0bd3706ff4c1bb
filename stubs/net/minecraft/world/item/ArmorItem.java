// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/** Armour: its default modifiers give the material's defense, toughness and knockback resistance in its slot. */
public class ArmorItem extends Item {
    private final Holder<ArmorMaterial> material;
    private final Type type;
    private ItemAttributeModifiers defaultModifiers;

    /**
     * Unlike the game's ArmorItem, this registers no dispenser behaviour and has no use()
     * override, so armour cannot be equipped from a dispenser or by right-clicking in the air;
     * Item.use just passes for it.
     */
    public ArmorItem(Holder<ArmorMaterial> material, Type type, Item.Properties properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Holder<ArmorMaterial> getMaterial() { return material; }

    public Type getType() { return type; }

    public EquipmentSlot getEquipmentSlot() { return type.getSlot(); }

    public int getDefense() { return material.value().getDefense(type); }

    public float getToughness() { return material.value().toughness(); }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity entity) {
        return slot == getEquipmentSlot();
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers() {
        if (defaultModifiers == null) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace("armor." + type.getName());
            EquipmentSlotGroup group = type.getSlotGroup();
            ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder()
                    .add(Attributes.ARMOR, new AttributeModifier(id, getDefense(), AttributeModifier.Operation.ADD_VALUE), group)
                    .add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(id, getToughness(), AttributeModifier.Operation.ADD_VALUE), group);
            float knockbackResistance = material.value().knockbackResistance();
            if (knockbackResistance > 0.0F) {
                builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(id, knockbackResistance, AttributeModifier.Operation.ADD_VALUE), group);
            }
            defaultModifiers = builder.build();
        }
        return defaultModifiers;
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, EquipmentSlotGroup.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, EquipmentSlotGroup.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, EquipmentSlotGroup.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, EquipmentSlotGroup.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, EquipmentSlotGroup.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final EquipmentSlotGroup slotGroup;
        private final int durability;
        private final String name;

        Type(EquipmentSlot slot, EquipmentSlotGroup slotGroup, int durability, String name) {
            this.slot = slot;
            this.slotGroup = slotGroup;
            this.durability = durability;
            this.name = name;
        }

        public int getDurability(int multiplier) { return durability * multiplier; }

        public EquipmentSlot getSlot() { return slot; }

        public EquipmentSlotGroup getSlotGroup() { return slotGroup; }

        public String getName() { return name; }
    }
}
