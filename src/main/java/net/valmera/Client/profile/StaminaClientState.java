/*
 * Holds the client's copy of the player's stamina, mana and cooldown as synced from the server,
 * plus a local counter of tick calls. Each sync and each tick record the tick at which a bar
 * became full. shouldRenderStamina and shouldRenderMana show a bar while it is below max and for
 * 60 ticks after it fills, and hide it whenever its max is zero. All state is static, so tick must
 * run once per client tick for both the hide timer and the cooldown countdown to advance.
 */
package net.valmera.client.profile;

import net.valmera.network.PlayerStaminaSyncPayload;
import net.valmera.network.packet.profile.PlayerStaminaSyncPacket;

public final class StaminaClientState {
    private static long clientTick;
    private static int currentStamina;
    private static int maxStamina;
    private static int currentMana;
    private static int maxMana;
    private static int cooldownTicks;
    /**
     * Tick at which stamina was last seen reaching full; -1 means not full.
     */
    private static long fullSinceTick = -1L;
    private static long manaFullSinceTick = -1L;

    private StaminaClientState() {
    }

    public static void updateFromServer(PlayerStaminaSyncPacket packet) {
        // Fullness is read before the fields are overwritten, so repeated full syncs keep the
        // first timestamp. Example: full at tick 100 and synced full again at 130 still hides the
        // bar at tick 160.
        boolean wasFull = maxStamina > 0 && currentStamina >= maxStamina;
        boolean manaWasFull = maxMana > 0 && currentMana >= maxMana;
        // Negative values from the packet are clamped to zero.
        currentStamina = Math.max(0, packet.currentStamina());
        maxStamina = Math.max(0, packet.maxStamina());
        currentMana = Math.max(0, packet.currentMana());
        maxMana = Math.max(0, packet.maxMana());
        cooldownTicks = Math.max(0, packet.cooldownTicks());
        boolean isFull = maxStamina > 0 && currentStamina >= maxStamina;
        if (!isFull) {
            fullSinceTick = -1L;
        } else if (!wasFull || fullSinceTick < 0L) {
            fullSinceTick = clientTick;
        }
        boolean manaIsFull = maxMana > 0 && currentMana >= maxMana;
        if (!manaIsFull) {
            manaFullSinceTick = -1L;
        } else if (!manaWasFull || manaFullSinceTick < 0L) {
            manaFullSinceTick = clientTick;
        }
    }

    /**
     * This payload has no mana fields, so mana state and its timer are left as they were.
     */
    public static void updateFromServer(PlayerStaminaSyncPayload packet) {
        boolean wasFull = maxStamina > 0 && currentStamina >= maxStamina;
        currentStamina = Math.max(0, packet.currentStamina());
        maxStamina = Math.max(0, packet.maxStamina());
        cooldownTicks = Math.max(0, packet.cooldownTicks());
        boolean isFull = maxStamina > 0 && currentStamina >= maxStamina;
        if (!isFull) {
            fullSinceTick = -1L;
        } else if (!wasFull || fullSinceTick < 0L) {
            fullSinceTick = clientTick;
        }
    }

    public static void tick() {
        clientTick += 1L;
        // The cooldown counts down locally between syncs and stops at zero.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        if (maxStamina <= 0) {
            fullSinceTick = -1L;
        } else if (currentStamina < maxStamina) {
            fullSinceTick = -1L;
        } else if (fullSinceTick < 0L) {
            fullSinceTick = clientTick;
        }

        if (maxMana <= 0) {
            manaFullSinceTick = -1L;
        } else if (currentMana < maxMana) {
            manaFullSinceTick = -1L;
        } else if (manaFullSinceTick < 0L) {
            manaFullSinceTick = clientTick;
        }
    }

    public static boolean shouldRenderStamina() {
        return shouldRenderBar(currentStamina, maxStamina, fullSinceTick);
    }

    public static boolean shouldRenderMana() {
        return shouldRenderBar(currentMana, maxMana, manaFullSinceTick);
    }

    private static boolean shouldRenderBar(int current, int max, long sinceTick) {
        if (max <= 0) {
            return false;
        }
        if (current < max) {
            return true;
        }
        // A full bar with no timestamp still shows. Stamped at tick 100, the bar shows through
        // tick 159 and hides from tick 160.
        return sinceTick < 0L || (clientTick - sinceTick) < 60L;
    }

    public static int currentStamina() {
        return currentStamina;
    }

    public static int maxStamina() {
        return maxStamina;
    }

    public static int currentMana() {
        return currentMana;
    }

    public static int maxMana() {
        return maxMana;
    }

    public static int cooldownTicks() {
        return cooldownTicks;
    }
}
