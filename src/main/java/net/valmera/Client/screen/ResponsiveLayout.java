/*
 * Integer helpers that size panels to the window and center them. Every size result is at least 1
 * and every start position at least 0, so small or zero-size windows never produce a negative
 * layout.
 */
package net.valmera.Client.screen;

import net.minecraft.util.Mth;

public final class ResponsiveLayout {
    private ResponsiveLayout() {
    }

    public static int fitWidth(int screenWidth, int preferredWidth) {
        return fitWidth(screenWidth, preferredWidth, 8);
    }

    public static int fitHeight(int screenHeight, int preferredHeight) {
        return fitHeight(screenHeight, preferredHeight, 8);
    }

    public static int fitWidth(int screenWidth, int preferredWidth, int margin) {
        // Example: a screen of 200, preferred 256 and margin 8 give available 184, so the width is
        // 184; a screen of 300 gives 256.
        int available = Math.max(1, screenWidth - margin * 2);
        return Math.max(1, Math.min(preferredWidth, available));
    }

    public static int fitHeight(int screenHeight, int preferredHeight, int margin) {
        int available = Math.max(1, screenHeight - margin * 2);
        return Math.max(1, Math.min(preferredHeight, available));
    }

    public static int clampedWidth(int screenWidth, int minimumWidth, int preferredWidth, int margin) {
        int available = Math.max(1, screenWidth - margin * 2);
        // max never exceeds available, so the clamp returns max: the preferred size capped to the
        // free space. Example: screen 300, minimum 280, preferred 360 and margin 12 give available
        // 276, max 276, min 276, result 276.
        int max = Math.max(1, Math.min(preferredWidth, available));
        int min = Math.max(1, Math.min(minimumWidth, max));
        return Mth.clamp(available, min, max);
    }

    public static int clampedHeight(int screenHeight, int minimumHeight, int preferredHeight, int margin) {
        int available = Math.max(1, screenHeight - margin * 2);
        int max = Math.max(1, Math.min(preferredHeight, available));
        int min = Math.max(1, Math.min(minimumHeight, max));
        return Mth.clamp(available, min, max);
    }

    public static int centeredStart(int screenSize, int panelSize) {
        // Example: a 300-pixel screen and a 320-pixel panel give 0 rather than -10.
        return Math.max(0, (screenSize - panelSize) / 2);
    }

    public static int contentWidth(int panelWidth) {
        // The panel width minus 32, never below 1.
        return Math.max(1, panelWidth - 32);
    }
}
