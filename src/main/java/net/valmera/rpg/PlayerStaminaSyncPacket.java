/*
 * Carries current and maximum stamina plus three tick timers as plain ints.
 */
package net.valmera.rpg;

public record PlayerStaminaSyncPacket(
    int currentStamina,
    int maxStamina,
    int cooldownTicks,
    int leapTicks,
    int shieldTicks
) {
}
