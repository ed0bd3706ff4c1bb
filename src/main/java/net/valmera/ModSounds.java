/*
 * Declares every sound event in the valmera namespace on one DeferredRegister, which takes effect
 * once registered on the mod bus, and resolves sounds for callers. Fixed sounds are plain fields.
 * The static block adds three ability sounds per relic weapon and five sounds per RpgMobType,
 * keyed in two maps. Lookup methods read those maps and fall back to RELIC_ACTIVATE or vanilla
 * sounds when a key is absent or a holder cannot resolve.
 */
package net.valmera;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.valmera.entity.monster.RpgMobType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, "valmera");

    public static final DeferredHolder<SoundEvent, SoundEvent> OPEN_PANEL = register("open_panel");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOSE_PANEL = register("close_panel");
    public static final DeferredHolder<SoundEvent, SoundEvent> PARRY = register("parry");
    public static final DeferredHolder<SoundEvent, SoundEvent> DASH = register("dash");
    public static final DeferredHolder<SoundEvent, SoundEvent> GATE_TRANSPORT = register("gate_transport");
    public static final DeferredHolder<SoundEvent, SoundEvent> LEVEL_UP = register("level_up");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELIC_USE = register("relic_use");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELIC_CHARGE = register("relic_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> RELIC_ACTIVATE = register("relic_activate");
    public static final DeferredHolder<SoundEvent, SoundEvent> HUNT_START = register("hunt_start");
    public static final DeferredHolder<SoundEvent, SoundEvent> HUNT_COMPLETE = register("hunt_complete");

    /**
     * Keys are the weapon id, a colon and an ability number from 1 to 3, for example
     * "frost_edge:2".
     */
    private static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> RELIC_ABILITY_SOUNDS = new LinkedHashMap<>();
    /**
     * Holds one MobSoundSet for each enum constant, all filled in the static block below.
     */
    private static final Map<RpgMobType, MobSoundSet> RPG_MOB_SOUNDS = new EnumMap<>(RpgMobType.class);

    static {
        String[] weapons = {
                "blood_blade",
                "flame_brand",
                "frost_edge",
                "thunder_hammer",
                "void_scythe",
                "nature_staff",
                "holy_sword",
                "shadow_dagger",
                "stone_crusher",
                "staff_of_winds",
                "sunbreaker_greatsword",
                "stormpiercer_spear",
                "abyssal_twinblade",
                "crystal_requiem",
                "worldroot_glaive",
                "arcane_catalyst"
        };

        // 16 weapons × 3 abilities gives 48 registrations. For holy_sword ability 2, the sound
        // name is ability/holy_sword/2 and the map key is holy_sword:2.
        for (String weapon : weapons) {
            for (int ability = 1; ability <= 3; ability++) {
                RELIC_ABILITY_SOUNDS.put(weapon + ":" + ability,
                        register("ability/" + weapon + "/" + ability));
            }
        }

        for (RpgMobType type : RpgMobType.values()) {
            // Names follow entity.<id>.<kind>; if id() returned "wolf", the hurt sound would be
            // entity.wolf.hurt.
            String root = "entity." + type.id() + ".";
            RPG_MOB_SOUNDS.put(type, new MobSoundSet(
                    register(root + "ambient"),
                    register(root + "hurt"),
                    register(root + "death"),
                    register(root + "attack"),
                    register(root + "special")));
        }
    }

    private ModSounds() {}

    public static SoundEvent relicAbility(String weaponId, int abilityIndex) {
        // Clamps the zero-based index to 0–2, then adds one to match the 1–3 keys: -4 → 1, 1 → 2,
        // 7 → 3.
        int safeAbility = Math.max(0, Math.min(2, abilityIndex)) + 1;
        DeferredHolder<SoundEvent, SoundEvent> sound = RELIC_ABILITY_SOUNDS.get(weaponId + ":" + safeAbility);
        // An unknown weaponId falls back to the generic RELIC_ACTIVATE sound.
        return sound != null ? sound.get() : RELIC_ACTIVATE.get();
    }

    public static SoundEvent mobAmbient(RpgMobType type) {
        // Each mob getter returns its vanilla counterpart when the holder is null or fails to
        // resolve.
        return safeSound(mobSounds(type).ambient(), SoundEvents.VILLAGER_AMBIENT);
    }

    public static SoundEvent mobHurt(RpgMobType type) {
        return safeSound(mobSounds(type).hurt(), SoundEvents.VILLAGER_HURT);
    }

    public static SoundEvent mobDeath(RpgMobType type) {
        return safeSound(mobSounds(type).death(), SoundEvents.VILLAGER_DEATH);
    }

    public static SoundEvent mobAttack(RpgMobType type) {
        return safeSound(mobSounds(type).attack(), SoundEvents.PLAYER_ATTACK_STRONG);
    }

    public static SoundEvent mobSpecial(RpgMobType type) {
        return safeSound(mobSounds(type).special(), SoundEvents.AMETHYST_BLOCK_CHIME);
    }

    private static MobSoundSet mobSounds(RpgMobType type) {
        // The static block fills an entry for every enum constant, and EnumMap.get returns null
        // for a null key, so the throw below is reached only for a null type.
        MobSoundSet sounds = RPG_MOB_SOUNDS.get(type);
        if (sounds == null) {
            throw new IllegalArgumentException("No sound set registered for RPG mob: " + type);
        }
        return sounds;
    }

    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("valmera", name);
        // The supplier runs when the registry fires. createVariableRangeEvent gives the sound a
        // hearing range that scales with playback volume.
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    private static SoundEvent safeSound(DeferredHolder<SoundEvent, SoundEvent> holder, SoundEvent fallback) {
        if (holder == null) {
            return fallback;
        }
        // DeferredHolder.get() throws while its entry is unbound, for example when called before
        // registration; that case yields the fallback instead.
        try {
            return holder.get();
        } catch (RuntimeException exception) {
            return fallback;
        }
    }

    /**
     * Five holders per mob type, one per sound kind, in the same order the static block registers
     * them.
     */
    private record MobSoundSet(
            DeferredHolder<SoundEvent, SoundEvent> ambient,
            DeferredHolder<SoundEvent, SoundEvent> hurt,
            DeferredHolder<SoundEvent, SoundEvent> death,
            DeferredHolder<SoundEvent, SoundEvent> attack,
            DeferredHolder<SoundEvent, SoundEvent> special) {
    }
}
