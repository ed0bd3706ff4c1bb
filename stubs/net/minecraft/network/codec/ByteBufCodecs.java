// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buffer, value) -> FriendlyByteBuf.writeVarInt(buffer, value), buffer -> FriendlyByteBuf.readVarInt(buffer));

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> FriendlyByteBuf.writeUtf(buffer, value, maxLength),
                buffer -> FriendlyByteBuf.readUtf(buffer, maxLength));
    }
}
