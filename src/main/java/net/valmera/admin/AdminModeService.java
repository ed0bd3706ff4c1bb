/*
 * Keeps a per-player admin flag in the player's persistent NBT. It also applies bulk actions to
 * living NpcEntity instances in a box around the player: a full heal, or switching their stats on
 * or off. Both bulk methods return how many NPCs they touched.
 */
package net.valmera.admin;

import java.util.List;

import net.valmera.entity.NpcEntity;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Modo administrador: libera a edição de NPCs sem nível de operador e ações em massa sobre NPCs próximos.
 */
public final class AdminModeService {
    private static final String ADMIN_MODE_KEY = "themod_admin_mode";

    private AdminModeService() {
    }

    public static boolean isAdminMode(ServerPlayer player) {
        // A missing key reads as false, so admin mode starts off.
        return player.getPersistentData().getBoolean(ADMIN_MODE_KEY);
    }

    public static void setAdminMode(ServerPlayer player, boolean enabled) {
        player.getPersistentData().putBoolean(ADMIN_MODE_KEY, enabled);
        player.sendSystemMessage(Component.literal(enabled ? "Modo administrador ativado." : "Modo administrador desativado."));
    }

    public static int healNearbyNpcs(ServerPlayer player, double radius) {
        List<NpcEntity> npcs = nearbyNpcs(player, radius);
        for (NpcEntity npc : npcs) {
            npc.setHealth(npc.getMaxHealth());
        }
        return npcs.size();
    }

    public static int freezeNearbyNpcs(ServerPlayer player, double radius, boolean frozen) {
        List<NpcEntity> npcs = nearbyNpcs(player, radius);
        for (NpcEntity npc : npcs) {
            // Freezing is done by disabling stats: frozen=true turns stats off and frozen=false
            // turns them back on.
            npc.setStatsEnabled(!frozen);
        }
        return npcs.size();
    }

    private static List<NpcEntity> nearbyNpcs(ServerPlayer player, double radius) {
        // The area is the player's bounding box grown by radius on every axis, so it is a box
        // rather than a sphere; only NPCs alive at query time are returned.
        return player.serverLevel().getEntitiesOfClass(NpcEntity.class, player.getBoundingBox().inflate(radius), NpcEntity::isAlive);
    }
}
