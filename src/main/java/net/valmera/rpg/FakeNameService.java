/*
 * Offers calls to set or clear a player's fake name; both bodies are empty, so they change
 * nothing.
 */
package net.valmera.rpg;

import net.minecraft.server.level.ServerPlayer;

public final class FakeNameService {
    public void setFakeName(ServerPlayer player, String name) {
    }

    public void clearFakeName(ServerPlayer player) {
    }
}
