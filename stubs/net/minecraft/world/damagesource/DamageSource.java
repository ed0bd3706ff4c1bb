// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.VanillaTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** What dealt damage: the damage type (by key), the entity responsible and the one that hit directly. */
public class DamageSource {
    private final ResourceKey<DamageType> typeKey;
    private final DamageType type;
    private final Entity causingEntity;
    private final Entity directEntity;
    private final Vec3 damageSourcePosition;

    public DamageSource(ResourceKey<DamageType> typeKey, Entity directEntity, Entity causingEntity, Vec3 position) {
        this.typeKey = typeKey;
        this.type = DamageTypes.DEFINITIONS.getOrDefault(typeKey, new DamageType(typeKey.location().getPath(), 0.0F));
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.damageSourcePosition = position;
    }

    public DamageSource(ResourceKey<DamageType> typeKey, Entity directEntity, Entity causingEntity) {
        this(typeKey, directEntity, causingEntity, null);
    }

    public DamageSource(ResourceKey<DamageType> typeKey, Entity entity) {
        this(typeKey, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> typeKey) {
        this(typeKey, null, null, null);
    }

    public Entity getEntity() { return causingEntity; }

    public Entity getDirectEntity() { return directEntity; }

    public boolean isDirect() { return causingEntity == directEntity; }

    public DamageType type() { return type; }

    public ResourceKey<DamageType> typeKey() { return typeKey; }

    public boolean is(ResourceKey<DamageType> key) { return typeKey.equals(key); }

    public boolean is(TagKey<DamageType> tag) {
        return VanillaTags.contains(tag, typeKey.location());
    }

    // The death message in English (the stand-in has no translations): "X was slain by Y" or "X died (cause)".
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        if (killer != null) {
            return Component.literal(killed.getDisplayName().getString() + " was slain by " + killer.getDisplayName().getString());
        }
        return Component.literal(killed.getDisplayName().getString() + " died (" + type.msgId() + ")");
    }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
