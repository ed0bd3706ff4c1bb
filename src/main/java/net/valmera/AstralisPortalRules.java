/*
 * Holds two public, mutable, static portal flags, both false until something assigns them.
 */
package net.valmera;

public final class AstralisPortalRules {
    private AstralisPortalRules() {
    }

    public static boolean doNetherPortal = false;
    public static boolean doEndPortal = false;
}
