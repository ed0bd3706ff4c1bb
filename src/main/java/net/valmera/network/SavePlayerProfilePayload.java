/*
 * Network payload, valmera:save_player_profile_legacy, that wraps an rpg profile record.
 * PlayerProfileCodec handles all of the byte layout, so this record adds only the type id.
 * ProfilePayloadBridge converts this profile type to and from the abilities profile.
 */
package net.valmera.network;

import net.valmera.rpg.PlayerProfileCodec;
import net.valmera.rpg.PlayerProfileData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SavePlayerProfilePayload(PlayerProfileData profile) implements CustomPacketPayload {
    public static final Type<SavePlayerProfilePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("valmera", "save_player_profile_legacy"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SavePlayerProfilePayload> STREAM_CODEC = StreamCodec.ofMember(SavePlayerProfilePayload::write, SavePlayerProfilePayload::read);

    /**
     * Nothing is written before or after the profile, so read and write stay symmetric only as
     * long as PlayerProfileCodec.read mirrors PlayerProfileCodec.write.
     */
    private static SavePlayerProfilePayload read(RegistryFriendlyByteBuf buffer) {return new SavePlayerProfilePayload(PlayerProfileCodec.read(buffer));}

    private void write(RegistryFriendlyByteBuf buffer) {PlayerProfileCodec.write(buffer, profile);}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
