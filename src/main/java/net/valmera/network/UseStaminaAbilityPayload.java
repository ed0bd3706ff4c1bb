/*
 * Network payload, valmera:use_stamina_ability_legacy, that carries one action code as a VarInt.
 * Named constants are given for dash and leap.
 */
package net.valmera.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UseStaminaAbilityPayload(int actionId) implements CustomPacketPayload {
    /**
     * Named values for actionId. The codec does not restrict actionId to them, and as VarInts each
     * one takes a single byte.
     */
    public static final int ACTION_DASH = 0;
    public static final int ACTION_LEAP = 1;

    public static final Type<UseStaminaAbilityPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "use_stamina_ability_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UseStaminaAbilityPayload> STREAM_CODEC = StreamCodec.ofMember(UseStaminaAbilityPayload::write, UseStaminaAbilityPayload::read);

    /**
     * Decodes one VarInt into actionId, mirroring write, with no check against the constants
     * above.
     */
    private static UseStaminaAbilityPayload read(RegistryFriendlyByteBuf buffer) {return new UseStaminaAbilityPayload(buffer.readVarInt());}

    private void write(RegistryFriendlyByteBuf buffer) {buffer.writeVarInt(actionId);}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
