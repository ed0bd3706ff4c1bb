// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private final int stepX;
    private final int stepY;
    private final int stepZ;
    /** Index among the horizontal directions (south, west, north, east clockwise from 0 degrees), -1 for up and down. */
    private final int horizontalIndex;

    Direction(int stepX, int stepY, int stepZ, int horizontalIndex) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.horizontalIndex = horizontalIndex;
    }

    public int getStepX() { return stepX; }

    public int getStepY() { return stepY; }

    public int getStepZ() { return stepZ; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    public Direction getClockWise() {
        return horizontal(horizontalIndex + 1);
    }

    public Direction getCounterClockWise() {
        return horizontal(horizontalIndex + 3);
    }

    public float toYRot() { return (horizontalIndex & 3) * 90F; }

    public static Direction fromYRot(double yRot) {
        return horizontal((int) Math.floor(yRot / 90.0D + 0.5D));
    }

    private static Direction horizontal(int index) {
        return switch (Math.floorMod(index, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
