/*
 * Runs an operator-only, server-side editor for mob balance, both per entity type and per
 * dimension, and applies the stored settings to mobs as they enter a level. Client actions arrive
 * as tab-separated strings. They are validated, saved through EntityBalanceStore, and sent back as
 * tab-separated payloads in open packets. When a non-player living entity joins a server level,
 * its profile becomes named attribute modifiers, persistent-data numbers, custom attributes,
 * equipment and effects, and the dimension multipliers then scale the result. Earlier manager
 * changes are removed by fixed modifier ids or by tracking strings in persistent data before new
 * ones are added, so repeated joins do not stack. The damage handler reads the dodge chance saved
 * at join time.
 */
package net.valmera.management.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.valmera.network.packet.management.entity.DimensionManagerOpenPacket;
import net.valmera.network.packet.management.entity.MobManagerOpenPacket;
import net.valmera.network.packet.management.registry.RegistryManagerOpenPacket;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EntityManagerService {
    private static final Logger LOGGER = LoggerFactory.getLogger(EntityManagerService.class);
    /**
     * Shared bound: parsed modifiers and multipliers must stay within ±100000, and every computed
     * attribute or virtual number is clamped to it.
     */
    private static final double GLOBAL_LIMIT = 100000.0D;

    /**
     * Persistent-data number on the mob that applyVirtualNumber sets from the power rule; the next
     * key works the same way for the max power rule.
     */
    private static final String POWER_KEY = "themod_entity_power";
    private static final String MAX_POWER_KEY = "themod_entity_max_power";
    /**
     * Prefix for the snapshot of a virtual number taken before the manager first changes it, so
     * later rules are computed from that snapshot.
     */
    private static final String ORIGINAL_VIRTUAL_PREFIX = "valmera_entity_original_";
    /**
     * Dodge chance as a fraction in 0..1, written while custom attributes are applied and read on
     * each incoming hit.
     */
    private static final String DODGE_KEY = "valmera_entity_dodge_chance";
    /**
     * Holds the store revision last used to roll equipment; the next key does the same for
     * effects, so a rejoin under the same revision does not re-roll.
     */
    private static final String EQUIPMENT_REVISION_KEY = "valmera_entity_equipment_revision";
    private static final String EFFECTS_REVISION_KEY = "valmera_entity_effects_revision";
    /**
     * Semicolon-separated "attributeRegistryId|modifierKey" pairs, so the next join can remove
     * custom modifiers whose entries have since left the profile.
     */
    private static final String CUSTOM_ATTRIBUTE_TRACK_KEY = "valmera_entity_custom_attribute_modifiers";
    /**
     * Semicolon-separated ids of the effects the manager actually applied, used to remove them
     * before re-rolling.
     */
    private static final String MANAGER_EFFECT_TRACK_KEY = "valmera_entity_applied_effects";
    /**
     * Kept on the operator, not the mob, and appended to the editor payload so the client can show
     * how the entity was chosen.
     */
    private static final String SELECTED_MODE_KEY = "valmera_entity_manager_mode";
    private static final String SELECTED_NAME_KEY = "valmera_entity_manager_name";

    // Each entry continues where the previous match ended: [chance%]namespace:effect:duration,level,hide|show
    private static final Pattern EFFECT_ENTRY = Pattern.compile(
            "\\G\\s*,?\\s*(?:(\\d+(?:\\.\\d+)?)%)?([a-z0-9_.-]+:[a-z0-9_./-]+):(infinity|\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(hide|show)",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Same behaviour as the global manager; returns 1 on success and 0 when permission is missing.
     */
    public int openMobManager(ServerPlayer player) {
        return openGlobalMobManager(player);
    }

    /**
     * Command-style result: 0 if the player is not an operator (a message has already been sent),
     * and 1 once the "ENTITY" registry screen packet is sent.
     */
    public int openGlobalMobManager(ServerPlayer player) {
        if (!hasPermission(player)) {
            return 0;
        }

        PacketDistributor.sendToPlayer(
                player,
                new RegistryManagerOpenPacket("ENTITY")
        );
        return 1;
    }

    public int openSpecificMobManager(ServerPlayer player) {
        if (!hasPermission(player)) {
            return 0;
        }

        // The ray starts at the eyes and reaches 16 blocks along the look direction.
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(16.0D));
        // The box is swept along the look vector and grown by 2 so that every mob near the ray is
        // tested, not only those inside the player's own box.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(player.getLookAngle().scale(16.0D))
                .inflate(2.0D);

        // Picks the closest living, alive entity other than the viewer whose hitbox the segment
        // crosses; 256 is the squared reach, matching the 16-block ray.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                player,
                start,
                end,
                searchBox,
                entity -> entity instanceof LivingEntity && entity != player && entity.isAlive(),
                256.0D
        );

        if (hit == null) {
            player.sendSystemMessage(Component.literal("Olhe para uma entidade viva a até 16 blocos."));
            return 0;
        }

        Entity entity = hit.getEntity();
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());

        // The predicate lets other players through, so the player type is refused here by its
        // registry id.
        if (id == null || "minecraft:player".equals(id.toString())) {
            player.sendSystemMessage(Component.literal("A entidade selecionada não pode ser editada."));
            return 0;
        }

        // Mode and display name are saved before the editor is built, because sendMobEditor reads
        // both keys from the operator's persistent data.
        player.getPersistentData().putString(SELECTED_MODE_KEY, "SPECIFIC");
        player.getPersistentData().putString(SELECTED_NAME_KEY, entity.getDisplayName().getString());
        sendMobEditor(player, id.toString());
        return 1;
    }

    public int openGlobalEntity(ServerPlayer player, String entityId) {
        if (!hasPermission(player)) {
            return 0;
        }

        // Needs a registered, non-player entity type id, so a typo never creates a stored profile.
        if (!validEntityId(entityId)) {
            player.sendSystemMessage(Component.literal("Entidade global inválida: " + entityId));
            return 0;
        }

        player.getPersistentData().putString(SELECTED_MODE_KEY, "GLOBAL");
        player.getPersistentData().putString(SELECTED_NAME_KEY, entityId);
        sendMobEditor(player, entityId);
        return 1;
    }

    public int openDimensionManager(ServerPlayer player) {
        if (!hasPermission(player)) {
            return 0;
        }

        sendDimensionEditor(player);
        return 1;
    }

    /**
     * Dispatches editor actions: the first tab field names the action and the remaining fields are
     * its arguments.
     */
    public void handleMobAction(ServerPlayer player, String rawAction) {
        if (!hasPermission(player)) {
            return;
        }

        // A limit of -1 keeps trailing empty fields, so an empty effects or slot column still
        // takes its position and saveMobProfile's indices stay aligned.
        String[] parts = safe(rawAction).split("\\t", -1);
        String action = parts.length == 0 ? "" : parts[0];

        switch (action) {
            case "list" -> openGlobalMobManager(player);
            case "select" -> {
                if (parts.length < 2 || !validEntityId(parts[1])) {
                    player.sendSystemMessage(Component.literal("Entidade inválida."));
                    return;
                }
                // Leaves the selected mode and name unchanged, so the payload repeats whatever was
                // stored last.
                sendMobEditor(player, parts[1]);
            }
            case "reset" -> {
                if (parts.length < 2 || !validEntityId(parts[1])) {
                    return;
                }
                // Drops the stored profile and resends the editor with whatever entity() returns
                // now.
                EntityBalanceStore.resetEntity(parts[1]);
                sendMobEditor(player, parts[1]);
                player.sendSystemMessage(Component.literal("Configuração da entidade restaurada."));
            }
            case "save" -> saveMobProfile(player, parts);
            default -> player.sendSystemMessage(Component.literal("Ação inválida no gerenciador de entidades."));
        }
    }

    /**
     * Always edits the dimension the operator is standing in; the message carries no dimension id.
     */
    public void handleDimensionAction(ServerPlayer player, String rawAction) {
        if (!hasPermission(player)) {
            return;
        }

        String[] parts = safe(rawAction).split("\\t", -1);
        String action = parts.length == 0 ? "" : parts[0];
        String dimensionId = player.level().dimension().location().toString();

        if ("reset".equals(action)) {
            EntityBalanceStore.resetDimension(dimensionId);
            sendDimensionEditor(player);
            player.sendSystemMessage(Component.literal("Multiplicadores da dimensão restaurados."));
            return;
        }

        // A save needs the action plus nine multiplier columns, in the order of the
        // DimensionProfile fields below.
        if (!"save".equals(action) || parts.length < 10) {
            player.sendSystemMessage(Component.literal("Dados inválidos no gerenciador de dimensão."));
            return;
        }

        // multiplier() throws IllegalArgumentException whose text goes straight to the player; any
        // other runtime failure is logged. The more specific catch must come first.
        try {
            EntityBalanceStore.DimensionProfile profile = new EntityBalanceStore.DimensionProfile();
            profile.maxHealth = multiplier(parts[1]);
            profile.attackDamage = multiplier(parts[2]);
            profile.armor = multiplier(parts[3]);
            profile.armorToughness = multiplier(parts[4]);
            profile.movementSpeed = multiplier(parts[5]);
            profile.followRange = multiplier(parts[6]);
            profile.knockbackResistance = multiplier(parts[7]);
            profile.attackKnockback = multiplier(parts[8]);
            profile.entityRange = multiplier(parts[9]);

            EntityBalanceStore.setDimension(dimensionId, profile);
            sendDimensionEditor(player);
            player.sendSystemMessage(Component.literal("Multiplicadores salvos para " + dimensionId + "."));
        } catch (IllegalArgumentException exception) {
            player.sendSystemMessage(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            LOGGER.error("Falha ao salvar configuração da dimensão {}", dimensionId, exception);
            player.sendSystemMessage(Component.literal("Não foi possível salvar a configuração da dimensão. Consulte o log."));
        }
    }

    /**
     * Rebuilds a mob's stats each time it joins a server level. Profile rules go first, dimension
     * multipliers next, then health is rescaled. Equipment and effects are rolled only for a new
     * store revision.
     */
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only server-side, non-player living entities are balanced.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living) || living instanceof Player) {
            return;
        }

        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());

        if (entityId == null) {
            return;
        }

        String dimensionId = living.level().dimension().location().toString();
        EntityBalanceStore.EntityProfile profile = EntityBalanceStore.entity(entityId.toString());
        EntityBalanceStore.DimensionProfile dimensionProfile = EntityBalanceStore.dimension(dimensionId);

        // The health fraction is read before any modifier changes max health. For example, 10/20
        // gives 0.5, so if max health becomes 40 the mob is set to 20.
        float oldMax = living.getMaxHealth();
        double healthRatio = oldMax <= 0.0F ? 1.0D : Mth.clamp(living.getHealth() / oldMax, 0.0D, 1.0D);

        // Removes tracked custom modifiers and the dodge chance first, so entries taken out of the
        // profile since the last join do not linger.
        clearPreviousCustomAttributes(living);

        // Each base attribute gets at most one modifier, valmera:entity_manager/<key>. Older
        // numeric fields are turned into rule text by rule(). The min argument keeps, for example,
        // max health at 0.1 or more.
        applyAttributeRule(
                living,
                Attributes.MAX_HEALTH,
                "max_health",
                rule(profile.maxHealthRule, profile.maxHealth),
                0.1D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.ATTACK_DAMAGE,
                "attack_damage",
                rule(profile.attackDamageRule, profile.attackDamage),
                0.0D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.ARMOR,
                "armor",
                rule(profile.armorRule, profile.armor),
                0.0D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.ARMOR_TOUGHNESS,
                "armor_toughness",
                rule(profile.armorToughnessRule, profile.armorToughness),
                0.0D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.MOVEMENT_SPEED,
                "movement_speed",
                rule(profile.movementSpeedRule, profile.movementSpeed),
                0.0001D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.FOLLOW_RANGE,
                "follow_range",
                rule(profile.followRangeRule, profile.followRange),
                0.0D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.KNOCKBACK_RESISTANCE,
                "knockback_resistance",
                rule(profile.knockbackResistanceRule, profile.knockbackResistance),
                0.0D,
                GLOBAL_LIMIT
        );
        // Attack speed and attack knockback have no older numeric field, so their rule text is
        // used as is; a null rule parses to no change.
        applyAttributeRule(
                living,
                Attributes.ATTACK_SPEED,
                "attack_speed",
                profile.attackSpeedRule,
                0.0D,
                GLOBAL_LIMIT
        );
        applyAttributeRule(
                living,
                Attributes.ATTACK_KNOCKBACK,
                "attack_knockback",
                profile.attackKnockbackRule,
                0.0D,
                GLOBAL_LIMIT
        );

        // Power values are persistent-data numbers, not attributes; ruleDirect treats an older
        // numeric value as a flat amount.
        applyVirtualNumber(living, POWER_KEY, ruleDirect(profile.powerRule, profile.power));
        applyVirtualNumber(living, MAX_POWER_KEY, ruleDirect(profile.maxPowerRule, profile.maxPower));

        applyCustomAttributes(living, profile.customAttributes);

        // Runs after both power keys are written, so the mob's sync sees the new values.
        if (living instanceof AbstractRpgMobEntity rpgMob) {
            rpgMob.syncManagerPowerOverride();
        }

        // Runs after the profile modifiers because applyMultiplier scales the current attribute
        // value, profile changes included. For example, base 20 with "+50%" gives 30, and a 2.0
        // dimension multiplier then gives 60.
        applyMultiplier(living, Attributes.MAX_HEALTH, "dimension_max_health", dimensionProfile.maxHealth);
        applyMultiplier(living, Attributes.ATTACK_DAMAGE, "dimension_attack_damage", dimensionProfile.attackDamage);
        applyMultiplier(living, Attributes.ARMOR, "dimension_armor", dimensionProfile.armor);
        applyMultiplier(living, Attributes.ARMOR_TOUGHNESS, "dimension_armor_toughness", dimensionProfile.armorToughness);
        applyMultiplier(living, Attributes.MOVEMENT_SPEED, "dimension_movement_speed", dimensionProfile.movementSpeed);
        applyMultiplier(living, Attributes.FOLLOW_RANGE, "dimension_follow_range", dimensionProfile.followRange);
        applyMultiplier(living, Attributes.KNOCKBACK_RESISTANCE, "dimension_knockback_resistance", dimensionProfile.knockbackResistance);
        applyMultiplier(living, Attributes.ATTACK_KNOCKBACK, "dimension_attack_knockback", dimensionProfile.attackKnockback);
        applyMultiplier(living, Attributes.ENTITY_INTERACTION_RANGE, "dimension_entity_range", dimensionProfile.entityRange);

        // Brings back the fraction taken earlier against the new max, with a floor of 0.1 so the
        // mob does not join dead.
        living.setHealth((float) Math.max(0.1D, living.getMaxHealth() * healthRatio));

        long revision = EntityBalanceStore.revision();

        // A missing key reads as 0. Equipment is rolled again only when the stored revision
        // differs, so reloading a mob keeps its current gear.
        if (living.getPersistentData().getLong(EQUIPMENT_REVISION_KEY) != revision) {
            applyEquipment(living, profile);
            living.getPersistentData().putLong(EQUIPMENT_REVISION_KEY, revision);
        }

        if (living.getPersistentData().getLong(EFFECTS_REVISION_KEY) != revision) {
            // Tracked effects are removed before the new roll; otherwise rules removed from the
            // profile would leave their effects in place.
            clearPreviouslyAppliedEffects(living);
            applyEffects(living, profile.effects);
            living.getPersistentData().putLong(EFFECTS_REVISION_KEY, revision);
        }
    }

    /**
     * Cancels a hit with the mob's stored dodge chance, for example 0.25 gives a 25% chance to
     * cancel.
     */
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity living = event.getEntity();

        if (living instanceof Player || living.level().isClientSide()) {
            return;
        }

        // Damage with neither a causing nor a direct entity, such as falling or drowning, is never
        // dodged.
        if (event.getSource().getEntity() == null && event.getSource().getDirectEntity() == null) {
            return;
        }

        double chance = living.getPersistentData().getDouble(DODGE_KEY);

        // The clamp guards against a stored value outside 0..1; a chance of 0 or less skips the
        // random draw.
        if (chance > 0.0D && living.getRandom().nextDouble() < Mth.clamp(chance, 0.0D, 1.0D)) {
            event.setCanceled(true);
        }
    }

    /**
     * Column layout: 1 id, 2–12 the eleven numeric rules, 13 custom attributes, 14–19 the
     * mainhand, offhand, head, chest, legs and feet rules, and 20 effects. That is 21 fields
     * including the action.
     */
    private void saveMobProfile(ServerPlayer player, String[] parts) {
        if (parts.length < 21 || !validEntityId(parts[1])) {
            player.sendSystemMessage(Component.literal("Dados incompletos do editor de entidade."));
            return;
        }

        try {
            // A fresh profile is filled and stored whole, so a save replaces every field and
            // nothing from the old profile is merged in.
            EntityBalanceStore.EntityProfile profile = new EntityBalanceStore.EntityProfile();

            // validateModifier changes decimal commas to dots and blank to "0", and the normalised
            // text is what gets stored.
            profile.maxHealthRule = validateModifier(parts[2], "Vida máxima");
            profile.attackDamageRule = validateModifier(parts[3], "Dano");
            profile.armorRule = validateModifier(parts[4], "Defesa/armadura");
            profile.armorToughnessRule = validateModifier(parts[5], "Resistência da armadura");
            profile.movementSpeedRule = validateModifier(parts[6], "Velocidade");
            profile.followRangeRule = validateModifier(parts[7], "Alcance");
            profile.knockbackResistanceRule = validateModifier(parts[8], "Resistência a knockback");
            profile.attackSpeedRule = validateModifier(parts[9], "Velocidade de ataque");
            profile.attackKnockbackRule = validateModifier(parts[10], "Knockback do ataque");
            profile.powerRule = validateModifier(parts[11], "Poder");
            profile.maxPowerRule = validateModifier(parts[12], "Poder máximo");
            profile.customAttributes = validateCustomAttributes(parts[13]);
            profile.mainHand = validateEquipmentRule(parts[14]);
            profile.offHand = validateEquipmentRule(parts[15]);
            profile.head = validateEquipmentRule(parts[16]);
            profile.chest = validateEquipmentRule(parts[17]);
            profile.legs = validateEquipmentRule(parts[18]);
            profile.feet = validateEquipmentRule(parts[19]);
            profile.effects = validateEffects(parts[20]);

            // The store is written only after every column passes validation, so a bad column
            // leaves the old profile in place.
            EntityBalanceStore.setEntity(parts[1], profile);
            sendMobEditor(player, parts[1]);
            player.sendSystemMessage(Component.literal("Configuração salva para " + parts[1] + ". Novos spawns usarão estas regras."));
        } catch (IllegalArgumentException exception) {
            player.sendSystemMessage(Component.literal(exception.getMessage()));
        } catch (RuntimeException exception) {
            LOGGER.error("Falha ao salvar configuração da entidade", exception);
            player.sendSystemMessage(Component.literal("Não foi possível salvar a configuração da entidade. Consulte o log."));
        }
    }

    /**
     * Builds a 22-field payload: the entity id and columns 2–20 in the same order saveMobProfile
     * reads them, then the selected mode and name. Older numeric fields are shown converted to
     * rule text.
     */
    private void sendMobEditor(ServerPlayer player, String entityId) {
        EntityBalanceStore.EntityProfile profile = EntityBalanceStore.entity(entityId);
        String payload = String.join("\t",
                entityId,
                rule(profile.maxHealthRule, profile.maxHealth),
                rule(profile.attackDamageRule, profile.attackDamage),
                rule(profile.armorRule, profile.armor),
                rule(profile.armorToughnessRule, profile.armorToughness),
                rule(profile.movementSpeedRule, profile.movementSpeed),
                rule(profile.followRangeRule, profile.followRange),
                rule(profile.knockbackResistanceRule, profile.knockbackResistance),
                zero(profile.attackSpeedRule),
                zero(profile.attackKnockbackRule),
                ruleDirect(profile.powerRule, profile.power),
                ruleDirect(profile.maxPowerRule, profile.maxPower),
                safe(profile.customAttributes),
                safe(profile.mainHand),
                safe(profile.offHand),
                safe(profile.head),
                safe(profile.chest),
                safe(profile.legs),
                safe(profile.feet),
                safe(profile.effects),
                safe(player.getPersistentData().getString(SELECTED_MODE_KEY)),
                safe(player.getPersistentData().getString(SELECTED_NAME_KEY))
        );

        PacketDistributor.sendToPlayer(
                player,
                new MobManagerOpenPacket("EDIT", payload)
        );
    }

    /**
     * Sends the nine multipliers of the operator's current dimension, in the same order
     * handleDimensionAction reads columns 1–9.
     */
    private void sendDimensionEditor(ServerPlayer player) {
        String dimensionId = player.level().dimension().location().toString();
        EntityBalanceStore.DimensionProfile profile = EntityBalanceStore.dimension(dimensionId);
        String payload = String.join("\t",
                decimal(profile.maxHealth),
                decimal(profile.attackDamage),
                decimal(profile.armor),
                decimal(profile.armorToughness),
                decimal(profile.movementSpeed),
                decimal(profile.followRange),
                decimal(profile.knockbackResistance),
                decimal(profile.attackKnockback),
                decimal(profile.entityRange)
        );

        PacketDistributor.sendToPlayer(
                player,
                new DimensionManagerOpenPacket(dimensionId, payload)
        );
    }

    /**
     * Sets one attribute to base changed by the rule, clamped, using a single flat ADD_VALUE
     * modifier with a fixed id. The rule is measured from the base value, not the current total,
     * so other modifiers are neither scaled nor counted.
     */
    private void applyAttributeRule(LivingEntity entity,
                                    Holder<Attribute> attribute,
                                    String key,
                                    String rawRule,
                                    double min,
                                    double max) {
        AttributeInstance instance = entity.getAttribute(attribute);

        if (instance == null) {
            return;
        }

        // sanitizePath makes the key a valid path, so fromNamespaceAndPath does not throw on
        // spaces or capitals.
        ResourceLocation modifierId = ResourceLocation.fromNamespaceAndPath(
                "valmera",
                "entity_manager/" + sanitizePath(key)
        );

        // The old modifier is removed first, so a rule that now means no change leaves nothing
        // behind and replacing stays idempotent.
        instance.removeModifier(modifierId);

        ModifierRule rule = parseModifier(rawRule, key);

        if (rule.none()) {
            return;
        }

        double base = instance.getBaseValue();
        // A percent rule stores a fraction. Base 20 with "-25%" is 20 × 0.75 = 15; a flat "+4"
        // gives 24.
        double target = rule.percent ? base * (1.0D + rule.value) : base + rule.value;
        // The attribute's own min and max are tightened by the global bound. For example, max
        // health "-100%" gives 0, which is raised to 0.1, an amount of -19.9.
        target = Mth.clamp(target, Math.max(-GLOBAL_LIMIT, min), Math.min(GLOBAL_LIMIT, max));

        double amount = target - base;

        // NaN, infinite or tiny differences add no modifier, so a change that rounds to nothing
        // leaves no id on the entity.
        if (!Double.isFinite(amount) || Math.abs(amount) < 1.0E-7D) {
            return;
        }

        instance.addOrReplacePermanentModifier(new AttributeModifier(
                modifierId,
                amount,
                AttributeModifier.Operation.ADD_VALUE
        ));
    }

    /**
     * Undoes the previous join's custom attributes using the tracking string. Malformed pairs,
     * unparsable ids and unregistered attributes are skipped rather than failing the join.
     */
    private void clearPreviousCustomAttributes(LivingEntity entity) {
        entity.getPersistentData().remove(DODGE_KEY);

        String tracking = entity.getPersistentData().getString(CUSTOM_ATTRIBUTE_TRACK_KEY);

        if (!tracking.isBlank()) {
            for (String encoded : tracking.split(";")) {
                // A limit of 2 splits only at the first '|', keeping the registry id and the
                // modifier key apart.
                String[] parts = encoded.split("\\|", 2);

                if (parts.length != 2) {
                    continue;
                }

                ResourceLocation attributeId = ResourceLocation.tryParse(parts[0]);

                if (attributeId == null) {
                    continue;
                }

                Holder<Attribute> holder = BuiltInRegistries.ATTRIBUTE
                        .getHolder(attributeId)
                        .orElse(null);

                if (holder == null) {
                    continue;
                }

                AttributeInstance instance = entity.getAttribute(holder);

                if (instance != null) {
                    // Rebuilds the id exactly as applyAttributeRule did for "custom/<id>", so the
                    // same modifier is found and removed.
                    instance.removeModifier(ResourceLocation.fromNamespaceAndPath(
                            "valmera",
                            "entity_manager/" + sanitizePath(parts[1])
                    ));
                }
            }
        }

        // The tracking key is always dropped; applyCustomAttributes writes a new one only if
        // something applies.
        entity.getPersistentData().remove(CUSTOM_ATTRIBUTE_TRACK_KEY);
    }

    /**
     * Applies "key:value" entries separated by commas. Bad or unknown entries are skipped
     * silently, unlike the validator, so a stored rule cannot stop a mob from spawning.
     */
    private void applyCustomAttributes(LivingEntity entity, String raw) {
        String clean = safe(raw).trim();

        if (clean.isEmpty()) {
            return;
        }

        List<String> applied = new ArrayList<>();

        for (String entry : clean.split(",")) {
            String part = entry.trim();

            if (part.isEmpty()) {
                continue;
            }

            // The entry is split at its first colon; an entry that starts or ends with the colon
            // has no key or no value.
            int separator = part.indexOf(':');

            if (separator <= 0 || separator == part.length() - 1) {
                continue;
            }

            String key = part.substring(0, separator).trim();
            String value = part.substring(separator + 1).trim();

            EntityAttributeDefinitionRegistry.Definition definition = EntityAttributeDefinitionRegistry.resolve(key);

            if (definition == null) {
                continue;
            }

            // Virtual definitions have no attribute instance; "dodge" is the only one this code
            // handles.
            if (definition.virtual) {
                if ("dodge".equals(definition.id)) {
                    ModifierRule modifier = parseModifier(value, "dodge");
                    // "25%" parses to 0.25 and a plain "25" is divided by 100, so both mean a 25%
                    // dodge chance.
                    double chance = modifier.none()
                            ? 0.0D
                            : modifier.percent ? modifier.value : modifier.value / 100.0D;
                    entity.getPersistentData().putDouble(DODGE_KEY, Mth.clamp(chance, 0.0D, 1.0D));
                }

                continue;
            }

            Holder<Attribute> holder = EntityAttributeDefinitionRegistry.attributeHolder(definition);

            if (holder == null) {
                continue;
            }

            // The "custom/" prefix keeps these modifier ids apart from the base attribute rules.
            String modifierKey = "custom/" + definition.id;

            applyAttributeRule(
                    entity,
                    holder,
                    modifierKey,
                    value,
                    definition.min,
                    definition.max
            );

            // Only definitions with an attribute id can be removed later, so only those are
            // tracked; they are recorded whether or not a modifier was actually added.
            if (definition.attribute != null && !definition.attribute.isBlank()) {
                applied.add(definition.attribute + "|" + modifierKey);
            }
        }

        if (!applied.isEmpty()) {
            entity.getPersistentData().putString(
                    CUSTOM_ATTRIBUTE_TRACK_KEY,
                    String.join(";", applied)
            );
        }
    }

    /**
     * Sets a persistent-data number from a rule measured against a snapshot taken before the first
     * change. For example, original 50 with "+20%" stays 60 on every rejoin instead of becoming
     * 72.
     */
    private void applyVirtualNumber(LivingEntity entity, String key, String rawRule) {
        ModifierRule rule = parseModifier(rawRule, key);
        String originalKey = ORIGINAL_VIRTUAL_PREFIX + sanitizePath(key);

        // The snapshot is taken only once; a key that is absent counts as 0.
        if (!entity.getPersistentData().contains(originalKey)) {
            double original = entity.getPersistentData().contains(key)
                    ? entity.getPersistentData().getDouble(key)
                    : 0.0D;
            entity.getPersistentData().putDouble(originalKey, original);
        }

        double original = entity.getPersistentData().getDouble(originalKey);

        // With no rule the original comes back, or the key is removed if it was 0, so the mob
        // looks as if it was never edited.
        if (rule.none()) {
            if (Math.abs(original) < 1.0E-7D) {
                entity.getPersistentData().remove(key);
            } else {
                entity.getPersistentData().putDouble(key, original);
            }
            return;
        }

        double result = rule.percent ? original * (1.0D + rule.value) : original + rule.value;
        entity.getPersistentData().putDouble(key, Mth.clamp(result, -GLOBAL_LIMIT, GLOBAL_LIMIT));
    }

    /**
     * Scales the attribute's current total by the multiplier through one flat modifier. Current 30
     * with 1.5 gives a target of 45 and an added 15; a multiplier of 1 adds nothing.
     */
    private void applyMultiplier(LivingEntity entity,
                                 Holder<Attribute> attribute,
                                 String idPath,
                                 double multiplier) {
        AttributeInstance instance = entity.getAttribute(attribute);

        if (instance == null) {
            return;
        }

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("valmera", "entity_manager/" + idPath);

        // The old dimension modifier is removed before getValue, so the multiplier never applies
        // to its own earlier result.
        instance.removeModifier(id);

        // A non-finite or negative multiplier leaves the attribute unchanged rather than turning
        // it negative.
        if (!Double.isFinite(multiplier) || multiplier < 0.0D) {
            return;
        }

        double current = instance.getValue();
        double target = Mth.clamp(current * multiplier, 0.0D, GLOBAL_LIMIT);
        double amount = target - current;

        if (Math.abs(amount) > 1.0E-6D) {
            instance.addOrReplacePermanentModifier(new AttributeModifier(
                    id,
                    amount,
                    AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    /**
     * Each slot is rolled on its own, so for example the helmet and the weapon do not depend on
     * each other.
     */
    private void applyEquipment(LivingEntity entity, EntityBalanceStore.EntityProfile profile) {
        applySlot(entity, EquipmentSlot.MAINHAND, profile.mainHand);
        applySlot(entity, EquipmentSlot.OFFHAND, profile.offHand);
        applySlot(entity, EquipmentSlot.HEAD, profile.head);
        applySlot(entity, EquipmentSlot.CHEST, profile.chest);
        applySlot(entity, EquipmentSlot.LEGS, profile.legs);
        applySlot(entity, EquipmentSlot.FEET, profile.feet);
    }

    /**
     * Fills one slot by weighted chance. An empty rule leaves the slot as it is, but a roll that
     * matches no entry clears it.
     */
    private void applySlot(LivingEntity entity, EquipmentSlot slot, String rawRule) {
        String rule = safe(rawRule).trim();

        if (rule.isEmpty()) {
            return;
        }

        // The roll falls in [0, 100). With "30%a,50%b", rolls below 30 give a, rolls from 30 to
        // below 80 give b, and the rest empty the slot. An entry without a percent counts as 100.
        double roll = entity.getRandom().nextDouble() * 100.0D;
        double cumulative = 0.0D;

        for (String entry : rule.split(",")) {
            WeightedItem weighted = parseWeightedItem(entry);
            cumulative += weighted.chance;

            if (roll < cumulative) {
                Item item = BuiltInRegistries.ITEM.get(weighted.itemId);
                entity.setItemSlot(slot, new ItemStack(item));
                return;
            }
        }

        entity.setItemSlot(slot, ItemStack.EMPTY);
    }

    /**
     * Removes every effect type listed in the tracking string, which also removes that type if it
     * came from another source.
     */
    private void clearPreviouslyAppliedEffects(LivingEntity entity) {
        String tracking = entity.getPersistentData().getString(MANAGER_EFFECT_TRACK_KEY);

        if (!tracking.isBlank()) {
            for (String rawId : tracking.split(";")) {
                ResourceLocation id = ResourceLocation.tryParse(rawId);

                if (id == null) {
                    continue;
                }

                Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT
                        .getHolder(id)
                        .orElse(null);

                if (holder != null) {
                    entity.removeEffect(holder);
                }
            }
        }

        entity.getPersistentData().remove(MANAGER_EFFECT_TRACK_KEY);
    }

    /**
     * Rolls each parsed effect on its own and tracks only those actually applied.
     */
    private void applyEffects(LivingEntity entity, String rawRule) {
        List<String> applied = new ArrayList<>();

        for (WeightedEffect effect : parseEffects(rawRule)) {
            // A chance of 50 applies when the roll is below 50; a chance of 0 never applies and
            // 100 always does.
            if (entity.getRandom().nextDouble() * 100.0D >= effect.chance) {
                continue;
            }

            Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT
                    .getHolder(effect.effectId)
                    .orElse(null);

            if (holder == null) {
                continue;
            }

            boolean visible = !effect.hide;

            entity.addEffect(new MobEffectInstance(
                    holder,
                    effect.durationTicks,
                    Math.max(0, effect.level - 1),
                    false,
                    visible,
                    visible
            ));

            applied.add(effect.effectId.toString());
        }

        if (!applied.isEmpty()) {
            entity.getPersistentData().putString(
                    MANAGER_EFFECT_TRACK_KEY,
                    String.join(";", applied)
            );
        }
    }

    /**
     * Validates a slot rule and returns it cleaned. Every item must be registered, and the chances
     * together may not exceed 100.
     */
    private String validateEquipmentRule(String raw) {
        String rule = cleanRule(raw);

        if (rule.isEmpty()) {
            return "";
        }

        double total = 0.0D;

        for (String entry : rule.split(",")) {
            total += parseWeightedItem(entry).chance;
        }

        // The small allowance lets sums like 33.33 + 33.33 + 33.34 pass despite rounding. "a,b"
        // with no percents totals 200 and fails.
        if (total > 100.0001D) {
            throw new IllegalArgumentException("A soma das chances de um slot não pode passar de 100%.");
        }

        return rule;
    }

    /**
     * Parses "[chance%]item". For example, "25%minecraft:iron_sword" gives 25 and the sword's id;
     * with no percent the chance is 100.
     */
    private WeightedItem parseWeightedItem(String raw) {
        String entry = safe(raw).trim();

        if (entry.isEmpty()) {
            throw new IllegalArgumentException("Há uma entrada de equipamento vazia.");
        }

        double chance = 100.0D;
        String idText = entry;

        int separator = entry.indexOf('%');

        if (separator >= 0) {
            // A percent at the start or end means the chance or the id is missing.
            if (separator == 0 || separator == entry.length() - 1) {
                throw new IllegalArgumentException("Equipamento inválido: " + entry);
            }

            chance = parseChance(entry.substring(0, separator), entry);
            idText = entry.substring(separator + 1).trim();
        }

        ResourceLocation itemId = ResourceLocation.tryParse(idText);

        if (itemId == null || !BuiltInRegistries.ITEM.containsKey(itemId)) {
            throw new IllegalArgumentException("Item não registrado: " + idText);
        }

        return new WeightedItem(chance, itemId);
    }

    /**
     * Parses only to throw on the first bad entry, and returns the cleaned text for storage.
     */
    private String validateEffects(String raw) {
        String rule = cleanRule(raw);

        if (rule.isEmpty()) {
            return "";
        }

        parseEffects(rule);
        return rule;
    }

    /**
     * Reads effect entries one after another. The region starts where the last match ended, and \G
     * ties each match to that start, so text between entries makes find fail.
     */
    private List<WeightedEffect> parseEffects(String raw) {
        String rule = cleanRule(raw);

        if (rule.isEmpty()) {
            return List.of();
        }

        List<WeightedEffect> effects = new ArrayList<>();
        Matcher matcher = EFFECT_ENTRY.matcher(rule);
        int position = 0;

        while (position < rule.length()) {
            // For example, in
            // "50%minecraft:resistance:infinity,2,hide,20%minecraft:jump_boost:60,3,show" the
            // first match ends after "hide"; the next region begins at ",20%", and the pattern's
            // optional comma takes it.
            matcher.region(position, rule.length());

            if (!matcher.find()) {
                throw new IllegalArgumentException(
                        "Efeito inválido. Use: 50%minecraft:resistance:infinity,2,hide,20%minecraft:jump_boost:60,3,show"
                );
            }

            double chance = matcher.group(1) == null
                    ? 100.0D
                    : parseChance(matcher.group(1), matcher.group());

            // The pattern ignores case but ids must be lower case, so an upper-case id fails here
            // as unregistered.
            ResourceLocation effectId = ResourceLocation.tryParse(matcher.group(2));

            if (effectId == null || !BuiltInRegistries.MOB_EFFECT.containsKey(effectId)) {
                throw new IllegalArgumentException("Efeito não registrado: " + matcher.group(2));
            }

            int duration;

            if ("infinity".equalsIgnoreCase(matcher.group(3))) {
                // The infinity keyword maps to the largest int tick count.
                duration = Integer.MAX_VALUE;
            } else {
                long seconds;

                try {
                    seconds = Long.parseLong(matcher.group(3));
                } catch (NumberFormatException exception) {
                    throw new IllegalArgumentException("Duração inválida no efeito " + matcher.group(2));
                }

                // Seconds become ticks at 20 per second: "60" gives 1200, and 0 is raised to 1
                // tick.
                duration = (int) Math.min(Integer.MAX_VALUE, Math.max(1L, seconds * 20L));
            }

            int level;

            try {
                // Levels are clamped to 1..256; digits beyond int range throw and are reported.
                level = Math.max(1, Math.min(256, Integer.parseInt(matcher.group(4))));
            } catch (NumberFormatException exception) {
                throw new IllegalArgumentException("Nível inválido no efeito " + matcher.group(2));
            }

            boolean hide = "hide".equalsIgnoreCase(matcher.group(5));

            effects.add(new WeightedEffect(chance, effectId, duration, level, hide));
            position = matcher.end();
        }

        return effects;
    }

    /**
     * Validates custom attributes with the same colon split used at join time, but throws on bad
     * entries, including empty ones such as in "a:1,,b:2".
     */
    private String validateCustomAttributes(String raw) {
        String clean = cleanRule(raw);

        if (clean.isEmpty()) {
            return "";
        }

        for (String entry : clean.split(",")) {
            String part = entry.trim();
            int separator = part.indexOf(':');

            if (separator <= 0 || separator >= part.length() - 1) {
                throw new IllegalArgumentException(
                        "Atributo custom inválido: " + part + ". Use atributo:valor."
                );
            }

            String key = part.substring(0, separator).trim();
            String value = part.substring(separator + 1).trim();

            if (EntityAttributeDefinitionRegistry.resolve(key) == null) {
                throw new IllegalArgumentException(
                        "Atributo desconhecido: " + key + ". Adicione um JSON em config/valmera/entity_attributes."
                );
            }

            // Reuses the numeric rule parser, with the attribute key as the label in error
            // messages.
            validateModifier(value, key);
        }

        return clean;
    }

    /**
     * Returns the stored form of a rule: "1,5" becomes "1.5", and blank becomes "0".
     */
    private String validateModifier(String raw, String label) {
        String clean = safe(raw).trim().replace(',', '.');

        if (clean.isEmpty()) {
            return "0";
        }

        parseModifier(clean, label);
        return clean;
    }

    /**
     * Turns rule text into a flat amount or a fraction. "-50%" gives -0.5 as a percent, and "+2"
     * gives 2 flat. The limit check uses the number before it is divided by 100.
     */
    private ModifierRule parseModifier(String raw, String label) {
        String value = safe(raw).trim().replace(',', '.');

        // Common zero spellings skip parsing; other zeros such as "0.0" parse to 0, and none()
        // then reports no change.
        if (value.isEmpty() || "0".equals(value) || "+0".equals(value) || "0%".equals(value) || "+0%".equals(value)) {
            return ModifierRule.NONE;
        }

        boolean percent = value.endsWith("%");
        String number = percent ? value.substring(0, value.length() - 1).trim() : value;

        try {
            double parsed = Double.parseDouble(number);

            // parseDouble accepts "NaN" and "Infinity", so isFinite rejects them here.
            if (!Double.isFinite(parsed) || Math.abs(parsed) > GLOBAL_LIMIT) {
                throw new IllegalArgumentException(label + " deve ficar entre -100000 e 100000.");
            }

            return new ModifierRule(percent ? parsed / 100.0D : parsed, percent);
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(label + " inválido. Exemplos: 0, -1, +2, 25%, -50%.");
        }
    }

    /**
     * Parses a percent chance in 0..100 inclusive, accepting a decimal comma. The range error
     * passes through the catch, because that catch only handles the narrower
     * NumberFormatException.
     */
    private double parseChance(String raw, String entry) {
        try {
            double chance = Double.parseDouble(raw.trim().replace(',', '.'));

            if (!Double.isFinite(chance) || chance < 0.0D || chance > 100.0D) {
                throw new IllegalArgumentException("Chance deve ficar entre 0% e 100% em: " + entry);
            }

            return chance;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Chance inválida em: " + entry);
        }
    }

    /**
     * The id must be registered and must not be the literal "minecraft:player" text.
     */
    private boolean validEntityId(String raw) {
        ResourceLocation id = ResourceLocation.tryParse(raw);
        return id != null
                && BuiltInRegistries.ENTITY_TYPE.containsKey(id)
                && !"minecraft:player".equals(raw);
    }

    private boolean hasPermission(ServerPlayer player) {
        // Level 2 is the operator level; on refusal the player is told, so callers simply return.
        if (player.hasPermissions(2)) {
            return true;
        }

        player.sendSystemMessage(Component.literal(
                "Você precisa de permissão de operador para usar este editor."
        ));
        return false;
    }

    /**
     * Parses a dimension multiplier in 0..100000; 0 is allowed and drives the attribute toward 0.
     */
    private double multiplier(String raw) {
        String value = safe(raw).trim().replace(',', '.');

        try {
            double parsed = Double.parseDouble(value);

            if (!Double.isFinite(parsed) || parsed < 0.0D || parsed > GLOBAL_LIMIT) {
                throw new IllegalArgumentException("Multiplicadores devem ficar entre 0 e 100000.");
            }

            return parsed;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException("Há um multiplicador inválido.");
        }
    }

    // Legacy values used 10 as neutral; they are converted to an equivalent percentage rule.
    private static String rule(String current, Double legacy) {
        // Below 10 each unit is -10%, so 5 gives "-50%"; above 10 each unit is +25%, so 14 gives
        // "+100%". Null or 10 gives "0".
        if (current != null && !current.isBlank()) {
            return current;
        }

        if (legacy == null || Math.abs(legacy - 10.0D) < 1.0E-6D) {
            return "0";
        }

        if (legacy < 10.0D) {
            return decimal(-(10.0D - legacy) * 10.0D) + "%";
        }

        return "+" + decimal((legacy - 10.0D) * 25.0D) + "%";
    }

    /**
     * An older value is used as a flat amount, so 50 gives "50", added to the snapshot taken by
     * applyVirtualNumber.
     */
    private static String ruleDirect(String current, Double legacy) {
        if (current != null && !current.isBlank()) {
            return current;
        }

        return legacy == null ? "0" : decimal(legacy);
    }

    /**
     * Null or blank becomes "0", so the editor payload never has an empty numeric column.
     */
    private static String zero(String value) {
        return value == null || value.isBlank() ? "0" : value;
    }

    /**
     * Uses four decimals with the root locale for a dot separator, then drops trailing zeros and a
     * bare dot: 1.5 gives "1.5", 2.0 gives "2", and 0 gives "0".
     */
    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.4f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    /**
     * Tabs and line breaks become spaces, because tabs divide the action and payload fields.
     */
    private static String cleanRule(String value) {
        return safe(value)
                .replace('\n', ' ')
                .replace('\r', ' ')
                .replace('\t', ' ')
                .trim();
    }

    /**
     * Lower-cases the text and replaces anything not allowed in a resource path with '_', so "Max
     * Health" gives "max_health".
     */
    private static String sanitizePath(String value) {
        return safe(value)
                .toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_./-]", "_");
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * value is a fraction when percent is set (25% is 0.25) and a flat amount otherwise; NONE
     * means no change.
     */
    private record ModifierRule(double value, boolean percent) {
        private static final ModifierRule NONE = new ModifierRule(0.0D, false);

        private boolean none() {
            return Math.abs(value) < 1.0E-7D;
        }
    }

    /**
     * chance is a percentage in 0..100, and 100 when no percent was given.
     */
    private record WeightedItem(double chance, ResourceLocation itemId) {
    }

    /**
     * durationTicks is already converted from seconds, and level starts at 1 with the amplifier
     * derived from it later.
     */
    private record WeightedEffect(double chance,
                                  ResourceLocation effectId,
                                  int durationTicks,
                                  int level,
                                  boolean hide) {
    }
}
