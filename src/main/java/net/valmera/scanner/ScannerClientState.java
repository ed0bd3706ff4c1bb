/*
 * Client-side store for the scanner target from the last sync packet: update stores it and starts
 * a ten-tick countdown, and tick counts down, then resets to EMPTY.
 */
package net.valmera.scanner;

import net.valmera.network.packet.scanner.ScannerTargetSyncPacket;

public final class ScannerClientState {
    private static ScannerTargetData currentTarget = ScannerTargetData.EMPTY;
    private static int visibleTicks;

    private ScannerClientState() {
    }

    public static void update(ScannerTargetSyncPacket packet) {
        currentTarget = packet.toData();
        visibleTicks = packet.hasTarget()
            ? 10
            : 0;
    }

    public static void tick() {
        if (visibleTicks > 0) {
            visibleTicks--;
            return;
        }

        // After ten ticks hasTarget already reports false, and the stored data is dropped on the
        // eleventh.
        currentTarget = ScannerTargetData.EMPTY;
    }

    public static boolean hasTarget() {
        return currentTarget.hasTarget() && visibleTicks > 0;
    }

    public static ScannerTargetData currentTarget() {
        return currentTarget;
    }
}
