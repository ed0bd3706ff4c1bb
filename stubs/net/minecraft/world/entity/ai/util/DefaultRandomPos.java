// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Random walk targets around a mob; the stand-in keeps the mob's height (no terrain to check). */
public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int radius, int verticalRange) {
        RandomSource random = mob.getRandom();
        int dx = random.nextInt(2 * radius + 1) - radius;
        int dz = random.nextInt(2 * radius + 1) - radius;
        BlockPos origin = mob.blockPosition();
        return new Vec3(origin.getX() + dx + 0.5D, mob.getY(), origin.getZ() + dz + 0.5D);
    }

    public static Vec3 getPosTowards(PathfinderMob mob, int radius, int verticalRange, Vec3 target, double maxAngle) {
        Vec3 direction = target.subtract(mob.position());
        double length = direction.horizontalDistance();
        if (length < 1.0E-4D) return getPos(mob, radius, verticalRange);
        double step = Math.min(length, radius);
        return new Vec3(mob.getX() + direction.x / length * step, mob.getY(), mob.getZ() + direction.z / length * step);
    }
}
