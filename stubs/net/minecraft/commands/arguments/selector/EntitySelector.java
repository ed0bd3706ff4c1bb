// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** A parsed player target: a player name, or one of the selectors @s (the executor), @p (nearest), @r (random). */
public class EntitySelector {
    /**
     * Holds only a player name or one selector character and returns at most one player, unlike
     * the game's EntitySelector, which also keeps selector filters, sorting and limits and can
     * find many entities.
     */
    private final String playerName;
    private final char selector;

    public EntitySelector(String playerName, char selector) {
        this.playerName = playerName;
        this.selector = selector;
    }

    public boolean usesSelector() {
        return playerName == null;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        }
        ServerPlayer found = find(source);
        if (found == null) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return found;
    }

    private ServerPlayer find(CommandSourceStack source) {
        if (playerName != null) {
            return source.getServer().getPlayerList().getPlayerByName(playerName);
        }
        if (selector == 's') {
            return source.getEntity() instanceof ServerPlayer player ? player : null;
        }
        List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers().stream().filter(ServerPlayer::isAlive).toList();
        if (players.isEmpty()) {
            return null;
        }
        if (selector == 'r') {
            return players.get(ThreadLocalRandom.current().nextInt(players.size()));
        }
        Vec3 origin = source.getPosition();
        return players.stream().min(Comparator.comparingDouble(player -> player.position().distanceToSqr(origin))).orElse(null);
    }

    @Override
    public String toString() {
        return playerName != null ? playerName : "@" + selector;
    }
}
