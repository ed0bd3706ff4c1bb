// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Moves the mob when asked: toward a wanted position, or strafing relative to its facing, for one tick per request. */
public class MoveControl {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected float strafeForwards;
    protected float strafeRight;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public boolean hasWanted() { return operation == Operation.MOVE_TO; }

    public double getSpeedModifier() { return speedModifier; }

    public double getWantedX() { return wantedX; }

    public double getWantedY() { return wantedY; }

    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speedModifier) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        this.speedModifier = speedModifier;
        operation = Operation.MOVE_TO;
    }

    public void strafe(float forward, float right) {
        operation = Operation.STRAFE;
        strafeForwards = forward;
        strafeRight = right;
        speedModifier = 0.25D;
    }

    /**
     * Unlike Minecraft, which turns the mob and sets its forward speed and lets physics move it,
     * this stub moves the mob's position directly, with no collision, turning or jumping.
     */
    public void tick() {
        AttributeInstance attribute = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        double speed = (attribute == null ? 0.25D : attribute.getValue()) * speedModifier;
        if (operation == Operation.STRAFE) {
            double yaw = Math.toRadians(mob.getYRot());
            double length = Math.sqrt(strafeForwards * strafeForwards + strafeRight * strafeRight);
            if (length > 1.0E-4D) {
                double f = strafeForwards / length * speed, r = strafeRight / length * speed;
                double dx = -Math.sin(yaw) * f - Math.cos(yaw) * r;
                double dz = Math.cos(yaw) * f - Math.sin(yaw) * r;
                mob.setPos(mob.getX() + dx, mob.getY(), mob.getZ() + dz);
            }
            operation = Operation.WAIT;
        } else if (operation == Operation.MOVE_TO) {
            operation = Operation.WAIT;
            double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > 1.0E-4D) {
                double step = Math.min(distance, speed);
                // Each tick moves at most speed toward the target, stopping exactly on it: with
                // speed 0.7 and distance 0.5 the step is 0.5.
                mob.setPos(mob.getX() + dx / distance * step, mob.getY() + dy / distance * step, mob.getZ() + dz / distance * step);
            }
        }
    }

    protected enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }
}
