// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** An entity's attribute instances, created from its type's supplier. */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private final boolean createMissing;

    public AttributeMap(AttributeSupplier supplier) {
        this(supplier, false);
    }

    // createMissing: any registered attribute not in the supplier is created at its default (players: mods add theirs).
    public AttributeMap(AttributeSupplier supplier, boolean createMissing) {
        this.supplier = supplier;
        this.createMissing = createMissing;
        // All supplied instances are created up front here, unlike Minecraft's AttributeMap, which
        // creates each instance lazily on its first getInstance call.
        for (AttributeInstance template : supplier.instances()) getInstance(template.getAttribute());
    }

    /**
     * This stub's body is empty, so modified instances are never recorded, unlike Minecraft, which
     * adds each changed instance to its dirty set and, if syncable, to its sync set.
     */
    private void onAttributeModified(AttributeInstance instance) {
    }

    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute.value());
        if (instance == null) {
            instance = supplier.createInstance(this::onAttributeModified, attribute);
            if (instance == null && createMissing) instance = new AttributeInstance(attribute, this::onAttributeModified);
            if (instance != null) attributes.put(attribute.value(), instance);
        }
        return instance;
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return attributes.containsKey(attribute.value()) || supplier.hasAttribute(attribute);
    }

    public boolean hasModifier(Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = attributes.get(attribute.value());
        return instance != null && instance.getModifier(id) != null;
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance.getValue();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        return instance.getBaseValue();
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (Map.Entry<Attribute, AttributeInstance> e : attributes.entrySet()) {
            ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(e.getKey());
            if (id == null) continue;
            CompoundTag tag = e.getValue().save();
            tag.putString("id", id.toString());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
            if (id == null) continue;
            for (AttributeInstance instance : attributes.values()) {
                if (id.equals(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()))) instance.load(tag);
            }
        }
    }
}
