// Stand-in for Iron's Spells (not the real game): written from the Valmera mod's calls; see README.
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.resources.ResourceLocation;

/** A school of magic (fire, ice, holy...), known by its id such as irons_spellbooks:fire. */
public class SchoolType {
    private final ResourceLocation id;

    public SchoolType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
