/*
 * Network payload, valmera:use_race_ability_legacy, that carries one ability slot number as a
 * VarInt.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UseRaceAbilityPayload(int slot) implements CustomPacketPayload {
    public static final Type<UseRaceAbilityPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "use_race_ability_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UseRaceAbilityPayload> STREAM_CODEC = StreamCodec.ofMember(UseRaceAbilityPayload::write, UseRaceAbilityPayload::read);

    /**
     * The slot is decoded exactly as sent, with no bounds applied here. Slot 2, for example,
     * travels as the single byte 2.
     */
    private static UseRaceAbilityPayload read(RegistryFriendlyByteBuf buffer) {return new UseRaceAbilityPayload(buffer.readVarInt());}

    private void write(RegistryFriendlyByteBuf buffer) {buffer.writeVarInt(slot);}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
