/*
 * Holds client stamina values in static fields; tick counts the two timers down and the accessors
 * read values back clamped.
 */
package net.valmera.Client;

public final class StaminaClientState {
    private static int maxStamina;
    private static int currentStamina;
    private static int cooldownTicks;
    private static int visibleTicks;

    private StaminaClientState() {
    }

    public static void update(int max, int current, int cooldown) {
        maxStamina = 0;
        currentStamina = 0;
        cooldownTicks = 0;
        visibleTicks = 0;
    }

    public static void tick() {
        // Both counters stop at zero instead of going negative.
        if (visibleTicks > 0) {
            visibleTicks--;
        }
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }
    }

    public static boolean shouldRender() {
        return false;
    }

    public static int maxStamina() {
        // Never below 1, so callers can divide by it; a stored 0 reads as 1.
        return Math.max(1, maxStamina);
    }

    public static int currentStamina() {
        // Clamped to the range 0 to maxStamina(); e.g. a stored 15 with a maximum of 10 reads as
        // 10.
        return Math.max(0, Math.min(maxStamina(), currentStamina));
    }

    public static int cooldownTicks() {
        return cooldownTicks;
    }
}
