/*
 * Mirrors a player's profile as a flat record: identity strings, experience, points, six stat
 * bonuses and a setup flag. Its codec uses a hand-written encode and decode pair that walk all
 * nineteen components in declaration order. Strings are capped at 256 characters, integers are
 * sent as VarInts and the setup flag as a boolean.
 */
package net.valmera.network.packet.profile;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayerProfileSyncPacket(
        String name,
        String rank,
        int age,
        String gender,
        String characterClass,
        String mageSchoolOne,
        String mageSchoolTwo,
        String race,
        String hybridPrimaryRace,
        String hybridSecondaryRace,
        int experience,
        int points,
        int strengthBonus,
        int dexterityBonus,
        int healthBonus,
        int defenseBonus,
        int staminaBonus,
        int intelligenceBonus,
        boolean needsSetup
) implements CustomPacketPayload {
    public static final Type<PlayerProfileSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "player_profile_sync"));

    /**
     * StreamCodec.of takes the encoder first and the decoder second. The two methods must keep the
     * same field order, or every later value is read into the wrong component.
     */
    public static final StreamCodec<ByteBuf, PlayerProfileSyncPacket> STREAM_CODEC = StreamCodec.of(
            PlayerProfileSyncPacket::encode,
            PlayerProfileSyncPacket::decode
    );

    /**
     * Each string is limited to 256 characters, and a longer name or rank makes encoding fail
     * rather than truncate.
     */
    private static void encode(ByteBuf buf, PlayerProfileSyncPacket packet) {
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.name);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.rank);
        // A VarInt uses one byte for 0 to 127 and more for larger values, so age 25 takes one byte
        // and experience 300 takes two. Negative values take five bytes.
        ByteBufCodecs.VAR_INT.encode(buf, packet.age);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.gender);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.characterClass);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.mageSchoolOne);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.mageSchoolTwo);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.race);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.hybridPrimaryRace);
        ByteBufCodecs.stringUtf8(256).encode(buf, packet.hybridSecondaryRace);
        ByteBufCodecs.VAR_INT.encode(buf, packet.experience);
        ByteBufCodecs.VAR_INT.encode(buf, packet.points);
        ByteBufCodecs.VAR_INT.encode(buf, packet.strengthBonus);
        ByteBufCodecs.VAR_INT.encode(buf, packet.dexterityBonus);
        ByteBufCodecs.VAR_INT.encode(buf, packet.healthBonus);
        ByteBufCodecs.VAR_INT.encode(buf, packet.defenseBonus);
        ByteBufCodecs.VAR_INT.encode(buf, packet.staminaBonus);
        ByteBufCodecs.VAR_INT.encode(buf, packet.intelligenceBonus);
        ByteBufCodecs.BOOL.encode(buf, packet.needsSetup);
    }

    private static PlayerProfileSyncPacket decode(ByteBuf buf) {
        // Java evaluates constructor arguments left to right, so the reads happen in the order
        // listed, matching both the record components and the encode sequence above.
        return new PlayerProfileSyncPacket(
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.stringUtf8(256).decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.VAR_INT.decode(buf),
                ByteBufCodecs.BOOL.decode(buf)
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
