/*
 * Sends the server's scan result to the client as twenty fields: two flags, seven strings and
 * eleven integers. A hand-written codec writes and reads them in record-component order. toData
 * turns the received packet back into a ScannerTargetData, mirroring
 * ScannerScanRequestPacket.fromData on the server side.
 */
package net.valmera.network.packet.scanner;

import io.netty.buffer.ByteBuf;

import net.valmera.scanner.ScannerTargetData;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ScannerTargetSyncPacket(
        boolean hasTarget,
        boolean showDetailedStats,
        String name,
        String typeId,
        String extraInfo,
        String race,
        String characterClass,
        String gender,
        String rank,
        int level,
        int strength,
        int dexterity,
        int health,
        int defense,
        int stamina,
        int intelligence,
        int power,
        int maxPower,
        int currentHealth,
        int maxHealth
) implements CustomPacketPayload {
    public static final Type<ScannerTargetSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "scanner_target_sync"));
    /**
     * The codec spells out every field by hand. decode must read in exactly the order encode
     * writes, or every later field would be read from the wrong bytes.
     */
    public static final StreamCodec<ByteBuf, ScannerTargetSyncPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ScannerTargetSyncPacket decode(ByteBuf buffer) {
            // Java evaluates constructor arguments left to right, so the reads below happen in
            // component order: flags, then strings, then ints.
            return new ScannerTargetSyncPacket(
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.BOOL.decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.stringUtf8(512).decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer),
                    ByteBufCodecs.VAR_INT.decode(buffer)
            );
        }

        @Override
        public void encode(ByteBuf buffer, ScannerTargetSyncPacket value) {
            // The write order here must match the read sequence in decode above, one field at a
            // time.
            ByteBufCodecs.BOOL.encode(buffer, value.hasTarget());
            ByteBufCodecs.BOOL.encode(buffer, value.showDetailedStats());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.name());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.typeId());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.extraInfo());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.race());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.characterClass());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.gender());
            ByteBufCodecs.stringUtf8(512).encode(buffer, value.rank());
            // The integers are VarInts, so small stat values take fewer bytes on the wire.
            ByteBufCodecs.VAR_INT.encode(buffer, value.level());
            ByteBufCodecs.VAR_INT.encode(buffer, value.strength());
            ByteBufCodecs.VAR_INT.encode(buffer, value.dexterity());
            ByteBufCodecs.VAR_INT.encode(buffer, value.health());
            ByteBufCodecs.VAR_INT.encode(buffer, value.defense());
            ByteBufCodecs.VAR_INT.encode(buffer, value.stamina());
            ByteBufCodecs.VAR_INT.encode(buffer, value.intelligence());
            ByteBufCodecs.VAR_INT.encode(buffer, value.power());
            ByteBufCodecs.VAR_INT.encode(buffer, value.maxPower());
            ByteBufCodecs.VAR_INT.encode(buffer, value.currentHealth());
            ByteBufCodecs.VAR_INT.encode(buffer, value.maxHealth());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Turns the received packet back into the shared ScannerTargetData shape, field for field, for
     * use on the receiving side.
     */
    public ScannerTargetData toData() {
        return new ScannerTargetData(
                hasTarget,
                showDetailedStats,
                name,
                typeId,
                extraInfo,
                race,
                characterClass,
                gender,
                rank,
                level,
                strength,
                dexterity,
                health,
                defense,
                stamina,
                intelligence,
                power,
                maxPower,
                currentHealth,
                maxHealth
        );
    }
}
