// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The item data component types (registered as minecraft:<name>); each persistent one saves to NBT under its name. */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            data -> data.copyTag(), tag -> CustomData.of((CompoundTag) tag));
    /**
     * Any int is saved and read back for these three types. The game's codecs limit max stack size
     * to 1 through 99, max damage to a positive value and damage to zero or more.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", IntTag::valueOf, DataComponents::asInt);
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage", IntTag::valueOf, DataComponents::asInt);
    public static final DataComponentType<Integer> DAMAGE = register("damage", IntTag::valueOf, DataComponents::asInt);
    public static final DataComponentType<Unbreakable> UNBREAKABLE = register("unbreakable",
            u -> ByteTag.valueOf((byte) (u.showInTooltip() ? 1 : 0)), tag -> new Unbreakable(((NumericTag) tag).getAsByte() != 0));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            DataComponents::writeComponent, DataComponents::readComponent);
    public static final DataComponentType<ItemLore> LORE = register("lore", DataComponents::writeLore, DataComponents::readLore);
    /**
     * Saves the enum constant's name, where the game writes the lowercase serialized name.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            rarity -> StringTag.valueOf(rarity.name()), tag -> Rarity.valueOf(tag.getAsString()));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            DataComponents::writeEnchantments, DataComponents::readEnchantments);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = register("attribute_modifiers",
            DataComponents::writeModifiers, DataComponents::readModifiers);
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override",
            b -> ByteTag.valueOf((byte) (b ? 1 : 0)), tag -> ((NumericTag) tag).getAsByte() != 0);
    public static final DataComponentType<FoodProperties> FOOD = register("food", DataComponents::writeFood, DataComponents::readFood);
    /** Not saved: potion contents hold live effect instances. */
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents", null, null);

    private DataComponents() {
    }

    public static DataComponentType<?> byName(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        return id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
    }

    private static <T> DataComponentType<T> register(String name, Function<T, Tag> writer, Function<Tag, T> reader) {
        DataComponentType<T> type = new DataComponentType<>(name, writer, reader);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), type);
    }

    private static Integer asInt(Tag tag) {
        return ((NumericTag) tag).getAsInt();
    }

    /**
     * Only the string from getString is kept, under translate or text, so style, arguments and
     * siblings are lost. The game saves the whole component.
     */
    private static Tag writeComponent(Component component) {
        CompoundTag tag = new CompoundTag();
        boolean translatable = component instanceof MutableComponent m && m.isTranslatable();
        tag.putString(translatable ? "translate" : "text", component.getString());
        return tag;
    }

    private static Component readComponent(Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        return compound.contains("translate") ? Component.translatable(compound.getString("translate"))
                : Component.literal(compound.getString("text"));
    }

    private static Tag writeLore(ItemLore lore) {
        ListTag list = new ListTag();
        lore.lines().forEach(line -> list.add(writeComponent(line)));
        return list;
    }

    private static ItemLore readLore(Tag tag) {
        List<Component> lines = new ArrayList<>();
        for (Tag line : (ListTag) tag) lines.add(readComponent(line));
        return new ItemLore(lines);
    }

    private static Tag writeEnchantments(ItemEnchantments enchantments) {
        CompoundTag tag = new CompoundTag();
        enchantments.levels().forEach((id, level) -> tag.putInt(id.toString(), level));
        return tag;
    }

    private static ItemEnchantments readEnchantments(Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        Map<ResourceLocation, Integer> levels = new LinkedHashMap<>();
        for (String key : compound.getAllKeys()) levels.put(ResourceLocation.parse(key), compound.getInt(key));
        return new ItemEnchantments(levels);
    }

    private static Tag writeModifiers(ItemAttributeModifiers modifiers) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (ItemAttributeModifiers.Entry entry : modifiers.modifiers()) {
            CompoundTag e = new CompoundTag();
            e.putString("type", BuiltInRegistries.ATTRIBUTE.getKey(entry.attribute().value()).toString());
            e.putString("id", entry.modifier().id().toString());
            e.putDouble("amount", entry.modifier().amount());
            e.putString("operation", entry.modifier().operation().name());
            e.putString("slot", entry.slot().name());
            list.add(e);
        }
        tag.put("modifiers", list);
        tag.putBoolean("show_in_tooltip", modifiers.showInTooltip());
        return tag;
    }

    private static ItemAttributeModifiers readModifiers(Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        ListTag list = compound.getList("modifiers", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.getCompound(i);
            Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.parse(e.getString("type"))).orElse(null);
            if (attribute == null) continue;
            AttributeModifier modifier = new AttributeModifier(ResourceLocation.parse(e.getString("id")), e.getDouble("amount"),
                    AttributeModifier.Operation.valueOf(e.getString("operation")));
            builder.add(attribute, modifier, EquipmentSlotGroup.valueOf(e.getString("slot")));
        }
        return builder.build().withTooltip(compound.getBoolean("show_in_tooltip"));
    }

    private static Tag writeFood(FoodProperties food) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("nutrition", food.nutrition());
        tag.putFloat("saturation", food.saturation());
        tag.putBoolean("can_always_eat", food.canAlwaysEat());
        tag.putFloat("eat_seconds", food.eatSeconds());
        return tag;
    }

    private static FoodProperties readFood(Tag tag) {
        CompoundTag c = (CompoundTag) tag;
        return new FoodProperties(c.getInt("nutrition"), c.getFloat("saturation"), c.getBoolean("can_always_eat"), c.getFloat("eat_seconds"));
    }
}
