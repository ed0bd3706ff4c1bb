/*
 * Spends one unallocated profile point on a named stat. The server handler reads the player's
 * profile and rejects the request when no points remain. It then maps the stat id to a StatTarget
 * and builds an updated profile in which that bonus rises by one and points fall by one. The new
 * profile is saved, applied to the player's attributes, passed to the stamina service and synced
 * back to the client, each step using the same updated value.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.valmera.profile.PlayerProfileAttributes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AllocateProfileStatPacket(String statId) implements CustomPacketPayload {
    public static final Type<AllocateProfileStatPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "allocate_profile_stat"));

    /**
     * Stat id is capped at 64 characters, and the ids matched below are far shorter.
     */
    public static final StreamCodec<ByteBuf, AllocateProfileStatPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.stringUtf8(64),
            AllocateProfileStatPacket::statId,
            AllocateProfileStatPacket::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleServer(AllocateProfileStatPacket packet, IPayloadContext context) {
        // Runs on the server thread, and a context whose player is not a ServerPlayer is ignored.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            PlayerProfileData current = Valmera.PROFILE_SERVICE.read(player);
            // Points are checked before the stat id is resolved, so a player with zero or negative
            // points gets the message even for an unknown id.
            if (current.points() <= 0) {
                player.sendSystemMessage(Component.literal("Sem pontos disponiveis."));
                return;
            }

            StatTarget target = StatTarget.fromId(packet.statId());
            // An id that matches no constant is dropped without a message, and nothing is saved.
            if (target == null) {
                return;
            }

            // Example: points 3, strength 2 and id "strength" give points 2 and strength 3, with
            // every other field unchanged.
            PlayerProfileData updated = target.allocate(current);
            // Each later step receives updated directly, so attributes, stamina and the client all
            // reflect the allocation without reading the profile back from storage.
            Valmera.PROFILE_SERVICE.save(player, updated);
            PlayerProfileAttributes.apply(player, updated);
            Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);
            Valmera.PROFILE_SERVICE.syncToClient(player, updated);
        });
    }

    /**
     * One constant per allocatable stat. Each constant's allocate passes the profile's six bonuses
     * to copy with only its own bonus incremented.
     */
    private enum StatTarget {
        STRENGTH("strength") {
            @Override
            PlayerProfileData allocate(PlayerProfileData profile) {
                return copy(profile, profile.strengthBonus() + 1, profile.dexterityBonus(), profile.healthBonus(),
                        profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus());
            }
        },
        DEXTERITY("dexterity") {
            @Override
            PlayerProfileData allocate(PlayerProfileData profile) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus() + 1, profile.healthBonus(),
                        profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus());
            }
        },
        HEALTH("health") {
            @Override
            PlayerProfileData allocate(PlayerProfileData profile) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus() + 1,
                        profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus());
            }
        },
        DEFENSE("defense") {
            @Override
            PlayerProfileData allocate(PlayerProfileData profile) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(),
                        profile.defenseBonus() + 1, profile.staminaBonus(), profile.intelligenceBonus());
            }
        },
        STAMINA("stamina") {
            @Override
            PlayerProfileData allocate(PlayerProfileData profile) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(),
                        profile.defenseBonus(), profile.staminaBonus() + 1, profile.intelligenceBonus());
            }
        },
        INTELLIGENCE("intelligence") {
            @Override
            PlayerProfileData allocate(PlayerProfileData profile) {
                return copy(profile, profile.strengthBonus(), profile.dexterityBonus(), profile.healthBonus(),
                        profile.defenseBonus(), profile.staminaBonus(), profile.intelligenceBonus() + 1);
            }
        };

        /**
         * Lowercase id that is matched exactly against the packet's statId.
         */
        private final String id;

        StatTarget(String id) {
            this.id = id;
        }

        abstract PlayerProfileData allocate(PlayerProfileData profile);

        /**
         * Scans the six constants in order using case-sensitive equals, so "Strength" returns
         * null. A null id also returns null, because equals(null) is false.
         */
        static StatTarget fromId(String id) {
            for (StatTarget target : values()) {
                if (target.id.equals(id)) {
                    return target;
                }
            }
            return null;
        }

        /**
         * Rebuilds the profile with the given bonuses and copies the other fields, always
         * subtracting one point, so every allocate call costs exactly one point. The caller's
         * points check guarantees at least one point, which keeps the result from going below
         * zero.
         */
        static PlayerProfileData copy(
                PlayerProfileData profile,
                int strengthBonus,
                int dexterityBonus,
                int healthBonus,
                int defenseBonus,
                int staminaBonus,
                int intelligenceBonus
        ) {
            return new PlayerProfileData(
                    profile.name(),
                    profile.rank(),
                    profile.age(),
                    profile.gender(),
                    profile.characterClass(),
                    profile.mageSchoolOne(),
                    profile.mageSchoolTwo(),
                    profile.race(),
                    profile.effectiveHybridPrimaryRace(),
                    profile.effectiveHybridSecondaryRace(),
                    profile.experience(),
                    profile.points() - 1,
                    strengthBonus,
                    dexterityBonus,
                    healthBonus,
                    defenseBonus,
                    staminaBonus,
                    intelligenceBonus,
                    profile.needsSetup()
            );
        }
    }
}
