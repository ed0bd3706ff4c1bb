/*
 * Moves a whole PlayerProfileData as one payload and adds no bytes of its own. All encoding is
 * handed to PlayerProfileCodec, so the byte layout lives in that codec.
 */
package net.valmera.network;

import net.valmera.rpg.PlayerProfileCodec;
import net.valmera.rpg.PlayerProfileData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenPlayerProfilePayload(PlayerProfileData profile) implements CustomPacketPayload {

    public static final Type<OpenPlayerProfilePayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("valmera", "open_player_profile")
    );
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPlayerProfilePayload> STREAM_CODEC =
        StreamCodec.ofMember(OpenPlayerProfilePayload::write, OpenPlayerProfilePayload::read);

    /**
     * PlayerProfileCodec.read must consume exactly what PlayerProfileCodec.write emits. Changing
     * the profile layout therefore means changing both codec methods together.
     */
    private static OpenPlayerProfilePayload read(RegistryFriendlyByteBuf buffer) {
        return new OpenPlayerProfilePayload(PlayerProfileCodec.read(buffer));
    }

    private void write(RegistryFriendlyByteBuf buffer) {
        PlayerProfileCodec.write(buffer, profile);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
