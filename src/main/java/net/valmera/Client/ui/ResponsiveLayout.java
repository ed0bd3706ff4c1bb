/*
 * Integer helpers that size and place GUI panels from the screen size. Each one clamps its result
 * so sizes stay at least 1 and positions at least 0.
 */
package net.valmera.client.ui;

public final class ResponsiveLayout {
    private ResponsiveLayout() {
    }

    /**
     * The preferred minimum only wins up to the space actually available. For example, screen 200,
     * min 150, max 400 and margin 20 give available 160, so the result is 160. A negative margin
     * counts as zero.
     */
    public static int clampedWidth(int screenWidth, int preferredMin, int preferredMax, int margin) {
        int available = Math.max(1, screenWidth - Math.max(0, margin) * 2);
        int upper = Math.max(1, Math.min(preferredMax, available));
        int lower = Math.max(1, Math.min(preferredMin, upper));
        return Math.max(lower, Math.min(available, upper));
    }

    /**
     * Same clamping as clampedWidth, applied to the vertical axis.
     */
    public static int clampedHeight(int screenHeight, int preferredMin, int preferredMax, int margin) {
        int available = Math.max(1, screenHeight - Math.max(0, margin) * 2);
        int upper = Math.max(1, Math.min(preferredMax, available));
        int lower = Math.max(1, Math.min(preferredMin, upper));
        return Math.max(lower, Math.min(available, upper));
    }

    public static int centered(int screenSize, int contentSize) {
        // Content larger than the screen is placed at 0, not at a negative offset.
        return Math.max(0, (screenSize - contentSize) / 2);
    }

    public static int safeMargin(int panelSize, int preferred) {
        // Scales with the panel at one twelfth of its size, capped by preferred, and never below
        // 6. For example, panel 240 with preferred 12 gives 12.
        return Math.max(6, Math.min(preferred, Math.max(6, panelSize / 12)));
    }

    public static boolean compact(int panelWidth, int threshold) {
        return panelWidth < threshold;
    }

    public static int distributedWidth(int totalWidth, int count, int gap, int minimum) {
        // A count of zero or less returns the whole width, which avoids dividing by zero.
        if (count <= 0) {
            return Math.max(1, totalWidth);
        }
        // Gaps sit only between items. For example, total 100, count 3 and gap 5 leave 90, so each
        // item gets 30.
        int available = Math.max(1, totalWidth - Math.max(0, count - 1) * Math.max(0, gap));
        return Math.max(1, Math.max(Math.min(minimum, available), available / count));
    }
}
