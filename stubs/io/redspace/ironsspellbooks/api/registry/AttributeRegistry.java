// Stand-in for Iron's Spells (not the real game): written from the Valmera mod's calls; see README.
package io.redspace.ironsspellbooks.api.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/**
 * Iron's attributes the mod uses, registered in BuiltInRegistries.ATTRIBUTE as irons_spellbooks:<name> when this
 * class is first loaded. Iron's adds them to every living entity type; the host must give players these too.
 */
public final class AttributeRegistry {
    public static final String MOD_ID = "irons_spellbooks";

    public static final Holder<Attribute> MAX_MANA = register("max_mana", 100.0D, 0.0D, 1000000.0D);
    public static final Holder<Attribute> MANA_REGEN = register("mana_regen", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> COOLDOWN_REDUCTION = register("cooldown_reduction", 1.0D, -100.0D, 100.0D);
    public static final Holder<Attribute> SPELL_POWER = register("spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> SPELL_RESIST = register("spell_resist", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> CAST_TIME_REDUCTION = register("cast_time_reduction", 1.0D, -100.0D, 100.0D);
    public static final Holder<Attribute> CASTING_MOVESPEED = register("casting_movespeed", 1.0D, 0.0D, 1.0D);
    public static final Holder<Attribute> FIRE_SPELL_POWER = register("fire_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> ICE_SPELL_POWER = register("ice_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> LIGHTNING_SPELL_POWER = register("lightning_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> HOLY_SPELL_POWER = register("holy_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> ENDER_SPELL_POWER = register("ender_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> BLOOD_SPELL_POWER = register("blood_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> EVOCATION_SPELL_POWER = register("evocation_spell_power", 1.0D, 0.0D, 100.0D);
    public static final Holder<Attribute> NATURE_SPELL_POWER = register("nature_spell_power", 1.0D, 0.0D, 100.0D);

    private AttributeRegistry() {
    }

    /**
     * Registers at once into the built-in registry, whereas Iron's queues each attribute on a
     * NeoForge DeferredRegister that fills the registry during the registry event.
     */
    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        Attribute attribute = new RangedAttribute("attribute." + MOD_ID + "." + name, defaultValue, min, max).setSyncable(true);
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath(MOD_ID, name), attribute);
    }
}
