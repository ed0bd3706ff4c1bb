/*
 * Declares the mod's entity types on one deferred register for the "valmera" namespace: sixteen
 * MONSTER-category mobs, two CREATURE-category mobs and one MISC type. Each holder wraps a
 * supplier that builds the EntityType only when registration runs. The builder pairs the entity
 * class constructor with a mob category, a hitbox, an eye height and client tracking settings. The
 * string passed to build repeats the namespace and registry path of the same entry. Nothing is
 * registered until register is called with the mod event bus; after that, the holders resolve to
 * the built types.
 */
package net.valmera.registry;

import net.valmera.entity.NpcEntity;
import net.valmera.entity.monster.BanditEntity;
import net.valmera.entity.monster.BlackKnightEntity;
import net.valmera.entity.monster.CelestialEntity;
import net.valmera.entity.monster.CorruptedAlchemistEntity;
import net.valmera.entity.monster.CrystalGolemEntity;
import net.valmera.entity.monster.DemonEntity;
import net.valmera.entity.monster.DjinnEntity;
import net.valmera.entity.monster.DwarfEntity;
import net.valmera.entity.monster.ElfEntity;
import net.valmera.entity.monster.FairyEntity;
import net.valmera.entity.monster.GargoyleEntity;
import net.valmera.entity.monster.GoblinEntity;
import net.valmera.entity.monster.NecromancerEntity;
import net.valmera.entity.monster.PhoenixEntity;
import net.valmera.entity.monster.SpecterEntity;
import net.valmera.entity.monster.VampireEntity;
import net.valmera.entity.monster.WerewolfEntity;
import net.valmera.gate.GateEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    /**
     * Public, unlike the creative-tab register. The path given to each register call below becomes
     * the type's id; for example, vampire becomes valmera:vampire.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "valmera");

    /**
     * sized takes hitbox width then height in blocks, so this mob is 0.6 wide and 1.95 tall, with
     * eyes 0.2 below the top at 1.75. A tracking range of 10 chunks lets clients follow it up to
     * 160 blocks away. An update interval of 2 sends its movement to clients every second tick.
     * Every MONSTER entry below reuses range 10 and interval 2.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VampireEntity>> VAMPIRE =
            ENTITY_TYPES.register("vampire", () -> EntityType.Builder.of(VampireEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.75F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:vampire"));

    /**
     * fireImmune makes the type take no damage from fire or lava; only this entry and PHOENIX set
     * it. The hitbox is 0.95 wide and 2.55 tall, with eyes at 2.25.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DemonEntity>> DEMON =
            ENTITY_TYPES.register("demon", () -> EntityType.Builder.of(DemonEntity::new, MobCategory.MONSTER)
                    .sized(0.95F, 2.55F)
                    .eyeHeight(2.25F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build("valmera:demon"));

    public static final DeferredHolder<EntityType<?>, EntityType<CelestialEntity>> CELESTIAL =
            ENTITY_TYPES.register("celestial", () -> EntityType.Builder.of(CelestialEntity::new, MobCategory.MONSTER)
                    .sized(0.75F, 2.25F)
                    .eyeHeight(2.0F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:celestial"));

    public static final DeferredHolder<EntityType<?>, EntityType<ElfEntity>> ELF =
            ENTITY_TYPES.register("elf", () -> EntityType.Builder.of(ElfEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.95F)
                    .eyeHeight(1.75F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:elf"));

    /**
     * Smallest hitbox in the file, 0.35 wide by 0.75 tall, with the eye height kept below the top
     * at 0.62.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<FairyEntity>> FAIRY =
            ENTITY_TYPES.register("fairy", () -> EntityType.Builder.of(FairyEntity::new, MobCategory.MONSTER)
                    .sized(0.35F, 0.75F)
                    .eyeHeight(0.62F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:fairy"));

    public static final DeferredHolder<EntityType<?>, EntityType<GoblinEntity>> GOBLIN =
            ENTITY_TYPES.register("goblin", () -> EntityType.Builder.of(GoblinEntity::new, MobCategory.MONSTER)
                    .sized(0.72F, 1.55F)
                    .eyeHeight(1.36F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:goblin"));

    public static final DeferredHolder<EntityType<?>, EntityType<WerewolfEntity>> WEREWOLF =
            ENTITY_TYPES.register("werewolf", () -> EntityType.Builder.of(WerewolfEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.25F)
                    .eyeHeight(2.02F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:werewolf"));

    public static final DeferredHolder<EntityType<?>, EntityType<NecromancerEntity>> NECROMANCER =
            ENTITY_TYPES.register("necromancer", () -> EntityType.Builder.of(NecromancerEntity::new, MobCategory.MONSTER)
                    .sized(0.7F, 2.05F)
                    .eyeHeight(1.82F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:necromancer"));

    public static final DeferredHolder<EntityType<?>, EntityType<BlackKnightEntity>> BLACK_KNIGHT =
            ENTITY_TYPES.register("black_knight", () -> EntityType.Builder.of(BlackKnightEntity::new, MobCategory.MONSTER)
                    .sized(0.82F, 2.15F)
                    .eyeHeight(1.92F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:black_knight"));

    public static final DeferredHolder<EntityType<?>, EntityType<SpecterEntity>> SPECTER =
            ENTITY_TYPES.register("specter", () -> EntityType.Builder.of(SpecterEntity::new, MobCategory.MONSTER)
                    .sized(0.72F, 2.0F)
                    .eyeHeight(1.75F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:specter"));

    /**
     * Widest hitbox registered here, 1.75 across and 2.25 high, and fire immune like DEMON.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PhoenixEntity>> PHOENIX =
            ENTITY_TYPES.register("phoenix", () -> EntityType.Builder.of(PhoenixEntity::new, MobCategory.MONSTER)
                    .sized(1.75F, 2.25F)
                    .eyeHeight(1.75F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .fireImmune()
                    .build("valmera:phoenix"));

    public static final DeferredHolder<EntityType<?>, EntityType<BanditEntity>> BANDIT =
            ENTITY_TYPES.register("bandit", () -> EntityType.Builder.of(BanditEntity::new, MobCategory.MONSTER)
                    .sized(0.6F, 1.92F)
                    .eyeHeight(1.72F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:bandit"));

    /**
     * The string given to build is written out by hand for each entry. Keeping it equal to the
     * namespace plus the path of the register call keeps the two in step, here
     * valmera:corrupted_alchemist.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CorruptedAlchemistEntity>> CORRUPTED_ALCHEMIST =
            ENTITY_TYPES.register("corrupted_alchemist", () ->
                    EntityType.Builder.of(CorruptedAlchemistEntity::new, MobCategory.MONSTER)
                            .sized(0.7F, 2.05F)
                            .eyeHeight(1.82F)
                            .clientTrackingRange(10)
                            .updateInterval(2)
                            .build("valmera:corrupted_alchemist"));

    /**
     * Tallest hitbox registered here, 2.90 high and 1.28 wide, with eyes at 2.58; only PHOENIX is
     * wider.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrystalGolemEntity>> CRYSTAL_GOLEM =
            ENTITY_TYPES.register("crystal_golem", () -> EntityType.Builder.of(CrystalGolemEntity::new, MobCategory.MONSTER)
                    .sized(1.28F, 2.90F)
                    .eyeHeight(2.58F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:crystal_golem"));

    public static final DeferredHolder<EntityType<?>, EntityType<DjinnEntity>> DJINN =
            ENTITY_TYPES.register("djinn", () -> EntityType.Builder.of(DjinnEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 2.22F)
                    .eyeHeight(1.95F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:djinn"));

    public static final DeferredHolder<EntityType<?>, EntityType<GargoyleEntity>> GARGOYLE =
            ENTITY_TYPES.register("gargoyle", () -> EntityType.Builder.of(GargoyleEntity::new, MobCategory.MONSTER)
                    .sized(1.0F, 2.2F)
                    .eyeHeight(1.9F)
                    .clientTrackingRange(10)
                    .updateInterval(2)
                    .build("valmera:gargoyle"));

    /**
     * CREATURE category instead of MONSTER, so it counts toward the passive-mob spawning cap
     * rather than the hostile one. The tracking range is 8 chunks, or 128 blocks. No
     * updateInterval is set, so the builder's default applies.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NpcEntity>> NPC =
            ENTITY_TYPES.register("npc", () -> EntityType.Builder.of(NpcEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F)
                    .eyeHeight(1.62F)
                    .clientTrackingRange(8)
                    .build("valmera:npc"));

    /**
     * MISC category keeps this type out of the natural mob spawning caps. The hitbox is a
     * one-block cube with the eye at its middle, 0.5. An update interval of 1 sends its position
     * to clients every tick, the most frequent of any type here.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GateEntity>> GATE =
            ENTITY_TYPES.register("gate", () -> EntityType.Builder.of(GateEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F)
                    .eyeHeight(0.5F)
                    .clientTrackingRange(10)
                    .updateInterval(1)
                    .build("valmera:gate"));

    /**
     * CREATURE like NPC, with the same range of 8 and the builder's default update interval, even
     * though its spawn egg is listed in the mobs tab alongside the MONSTER types. Its hitbox is
     * 0.5 by 1.30, with eyes at 1.1.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DwarfEntity>> DWARF =
            ENTITY_TYPES.register("dwarf", () -> EntityType.Builder.of(DwarfEntity::new, MobCategory.CREATURE)
                    .sized(0.5F, 1.30F)
                    .eyeHeight(1.1F)
                    .clientTrackingRange(8)
                    .build("valmera:dwarf"));

    /**
     * Call once with the mod event bus. Until the registration event it triggers has run, none of
     * the holders above is bound to a built type.
     */
    public static void register(IEventBus bus) {
        ENTITY_TYPES.register(bus);
    }

    private ModEntities() {
    }
}
