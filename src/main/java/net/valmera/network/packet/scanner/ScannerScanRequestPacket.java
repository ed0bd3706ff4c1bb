/*
 * Answers a client's scanner use with a description of the entity the player is looking at. The
 * request carries no data. handleServer limits how often each player can scan, checks that the
 * player holds a scanner, and then builds a ScannerTargetData with scanTarget. It converts that
 * with fromData into a ScannerTargetSyncPacket sent back to the same player. scanTarget ray-casts
 * up to 14 blocks and fills the result differently for gates, RPG mobs, players, NPCs and any
 * other living entity.
 */
package net.valmera.network.packet.scanner;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.ModItems;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.entity.NpcEntity;
import net.valmera.entity.monster.AbstractRpgMobEntity;
import net.valmera.gate.GateEntity;
import net.valmera.gate.GateVariant;
import net.valmera.npc.NpcData;
import net.valmera.scanner.ScannerTargetData;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ScannerScanRequestPacket() implements CustomPacketPayload {
    public static final Type<ScannerScanRequestPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "scanner_scan_request"));
    /**
     * The packet has no fields, so a single shared instance is decoded every time.
     */
    public static final StreamCodec<ByteBuf, ScannerScanRequestPacket> STREAM_CODEC =
            StreamCodec.unit(new ScannerScanRequestPacket());

    /**
     * The timestamp of the last accepted scan is kept in the player's persistent NBT under this
     * key, so the limit holds across requests without any extra field.
     */
    private static final String LAST_SCAN_TICK_KEY = "themod_scanner_last_scan_tick";

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(ScannerScanRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }

            // Throttle scans to at most one every 4 game ticks per player
            long now = player.level().getGameTime();
            // A missing key reads as 0. Example: last scan at tick 100, so a request at tick 103
            // gives 103 - 100 = 3 and is ignored, while one at tick 104 is accepted.
            long lastScan = player.getPersistentData().getLong(LAST_SCAN_TICK_KEY);
            if (now - lastScan < 4L) {
                return;
            }
            // The timestamp is stored before the item check, so a request made without a scanner
            // also starts the 4-tick wait.
            player.getPersistentData().putLong(LAST_SCAN_TICK_KEY, now);

            // Either hand counts. Without a scanner, an EMPTY result is still sent so the client
            // clears any target it is showing.
            if (!player.getMainHandItem().is(ModItems.SCANNER.get())
                    && !player.getOffhandItem().is(ModItems.SCANNER.get())) {
                PacketDistributor.sendToPlayer(player, fromData(ScannerTargetData.EMPTY));
                return;
            }
            PacketDistributor.sendToPlayer(player, fromData(scanTarget(player)));
        });
    }

    /**
     * Builds the target description from the nearest living entity within 14 blocks along the
     * player's view, or returns EMPTY when nothing qualifies.
     */
    private static ScannerTargetData scanTarget(ServerPlayer player) {
        Vec3 start = player.getEyePosition();
        Vec3 end = start.add(player.getLookAngle().scale(14.0D));
        // The player's box is stretched along the full 14-block look vector and grown by 1.5
        // blocks, so entities whose hitboxes only touch the ray are still candidates.
        AABB searchBox = player.getBoundingBox().expandTowards(player.getLookAngle().scale(14.0D)).inflate(1.5D);
        // The last argument is a squared distance (14 * 14 = 196), matching the 14-block ray. The
        // filter skips the scanner's own player and dead entities.
        EntityHitResult hitResult = ProjectileUtil.getEntityHitResult(
                player,
                start,
                end,
                searchBox,
                entity -> entity != player && entity.isAlive(),
                14.0D * 14.0D
        );

        if (hitResult == null) {
            return ScannerTargetData.EMPTY;
        }
        // Gates get a short entry with showDetailedStats false. extraInfo holds the evolution
        // chance with a percent sign, e.g. 25 becomes "25%", and every number is 0.
        if (hitResult.getEntity() instanceof GateEntity gate) {
            GateVariant variant = gate.getVariant();
            return new ScannerTargetData(
                    true,
                    false,
                    variant.displayName().getString(),
                    BuiltInRegistries.ENTITY_TYPE.getKey(gate.getType()).toString(),
                    variant.portalEvolutionChance() + "%",
                    "",
                    "",
                    "",
                    "",
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
            );
        }
        // Hits that are neither gates nor living entities, such as items, produce no target.
        if (!(hitResult.getEntity() instanceof LivingEntity living)) {
            return ScannerTargetData.EMPTY;
        }

        String typeId = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType()).toString();
        // RPG mobs fill every stat from their own rpg fields. The race slot shows "MONSTRO", the
        // gender slot shows "-", and health is rounded up, so 7.2 of 20.0 shows as 8/20.
        if (living instanceof AbstractRpgMobEntity mob) {
            return new ScannerTargetData(
                    true,
                    true,
                    mob.getName().getString(),
                    typeId,
                    "",
                    "MONSTRO",
                    mob.rpgType().role(),
                    "-",
                    mob.rpgType().rank(),
                    mob.rpgLevel(),
                    mob.rpgStrength(),
                    mob.rpgDexterity(),
                    mob.rpgHealth(),
                    mob.rpgDefense(),
                    mob.rpgStamina(),
                    mob.rpgIntelligence(),
                    mob.rpgPower(),
                    mob.rpgMaxPower(),
                    (int) Math.ceil(mob.getHealth()),
                    (int) Math.ceil(mob.getMaxHealth())
            );
        }
        // Other players are described from their stored profile, with power and max power sent as
        // 0.
        if (living instanceof Player targetPlayer) {
            PlayerProfileData profile = Valmera.PROFILE_SERVICE.read(targetPlayer);
            return new ScannerTargetData(
                    true,
                    true,
                    targetPlayer.getName().getString(),
                    typeId,
                    "",
                    profile.race().name(),
                    profile.characterClass(),
                    profile.gender().name(),
                    profile.rank().name(),
                    profile.level(),
                    profile.strength(),
                    profile.dexterity(),
                    profile.health(),
                    profile.defense(),
                    profile.stamina(),
                    profile.intelligence(),
                    0,
                    0,
                    (int) Math.ceil(targetPlayer.getHealth()),
                    (int) Math.ceil(targetPlayer.getMaxHealth())
            );
        }
        // NPCs are checked with NPC_SERVICE as well as by type, so an NpcEntity it doesn't
        // recognise falls to the generic entry. Occupation fills both the class and rank slots.
        if (living instanceof NpcEntity npc && Valmera.NPC_SERVICE.isNpc(npc)) {
            NpcData data = Valmera.NPC_SERVICE.read(npc);
            return new ScannerTargetData(
                    true,
                    true,
                    npc.getName().getString(),
                    typeId,
                    "",
                    "NPC",
                    data.occupation(),
                    data.gender(),
                    data.occupation(),
                    0,
                    readScaled(npc, Attributes.ATTACK_DAMAGE, 1.0D / 0.45D),
                    Math.max(0, readScaled(npc, Attributes.MOVEMENT_SPEED, 100.0D) - 15),
                    readScaled(npc, Attributes.MAX_HEALTH, 0.5D),
                    readScaled(npc, Attributes.ARMOR, 1.0D / 0.75D),
                    data.stats().stamina(),
                    Math.max(0, readScaled(npc, Attributes.FOLLOW_RANGE, 1.0D) - 16),
                    0,
                    0,
                    (int) Math.ceil(npc.getHealth()),
                    (int) Math.ceil(npc.getMaxHealth())
            );
        }
        // Any other living entity shows only its name, type and rounded-up health, without
        // detailed stats.
        return new ScannerTargetData(
                true,
                false,
                living.getName().getString(),
                typeId,
                "",
                "",
                "",
                "",
                "",
                0, 0, 0, 0, 0, 0, 0, 0, 0,
                (int) Math.ceil(living.getHealth()),
                (int) Math.ceil(living.getMaxHealth())
        );
    }

    /**
     * Returns 0 when the entity lacks the attribute. Otherwise it scales the current value,
     * including modifiers, and rounds half up, so 2.5 becomes 3.
     */
    private static int readScaled(LivingEntity entity, Holder<Attribute> attribute, double scale) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return 0;
        }
        return (int) Math.round(instance.getValue() * scale);
    }

    /**
     * Copies each field in the order of ScannerTargetSyncPacket's constructor. A field added to
     * one record has to be added here as well.
     */
    private static ScannerTargetSyncPacket fromData(ScannerTargetData data) {
        return new ScannerTargetSyncPacket(
                data.hasTarget(),
                data.showDetailedStats(),
                data.name(),
                data.typeId(),
                data.extraInfo(),
                data.race(),
                data.characterClass(),
                data.gender(),
                data.rank(),
                data.level(),
                data.strength(),
                data.dexterity(),
                data.health(),
                data.defense(),
                data.stamina(),
                data.intelligence(),
                data.power(),
                data.maxPower(),
                data.currentHealth(),
                data.maxHealth()
        );
    }
}
