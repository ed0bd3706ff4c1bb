/*
 * Supplies the base attribute set for each of the mod's entity types when the attribute-creation
 * event fires. Most types share the generic set built by AbstractRpgMobEntity through registerRpg,
 * while the goblin, NPC and dwarf types get sets from their own createAttributes builders. Each
 * holder is resolved with get() inside the handler, so the entity types must already be registered
 * when the event is posted.
 */
package net.valmera.registry;

import net.valmera.entity.NpcEntity;
import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.valmera.entity.monster.DwarfEntity;
import net.valmera.entity.monster.GoblinEntity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class ModEntityAttributes {
    private ModEntityAttributes() {
    }

    /**
     * Each put pairs one entity type with a finished attribute supplier, so a type added to
     * ModEntities without a line here has no attributes.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        registerRpg(event, ModEntities.VAMPIRE);
        registerRpg(event, ModEntities.FAIRY);
        registerRpg(event, ModEntities.DEMON);
        registerRpg(event, ModEntities.CELESTIAL);
        registerRpg(event, ModEntities.ELF);
        event.put(ModEntities.GOBLIN.get(), GoblinEntity.createAttributes().build());
        registerRpg(event, ModEntities.WEREWOLF);
        registerRpg(event, ModEntities.NECROMANCER);
        registerRpg(event, ModEntities.BLACK_KNIGHT);
        registerRpg(event, ModEntities.SPECTER);
        registerRpg(event, ModEntities.PHOENIX);
        registerRpg(event, ModEntities.BANDIT);
        registerRpg(event, ModEntities.CORRUPTED_ALCHEMIST);
        registerRpg(event, ModEntities.CRYSTAL_GOLEM);
        registerRpg(event, ModEntities.DJINN);
        registerRpg(event, ModEntities.GARGOYLE);
        event.put(ModEntities.NPC.get(), NpcEntity.createAttributes().build());
        event.put(ModEntities.DWARF.get(), DwarfEntity.createAttributes().build());
    }

    /**
     * The bound on T limits this helper to AbstractRpgMobEntity subclasses, which all receive the
     * same shared base set.
     */
    private static <T extends AbstractRpgMobEntity> void registerRpg(
            EntityAttributeCreationEvent event,
            DeferredHolder<EntityType<?>, EntityType<T>> holder
    ) {
        event.put(holder.get(), AbstractRpgMobEntity.createAttributes().build());
    }
}
