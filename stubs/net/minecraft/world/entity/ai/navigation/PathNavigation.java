// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Plain navigation: moveTo sets a target; each tick the mob steps toward it in a straight line
 * (movement speed attribute x speed modifier blocks per tick) and the navigation is done on arrival.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    private Entity targetEntity;
    protected double speedModifier;
    private boolean canFloat;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speedModifier;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        this.target = entity.position();
        this.targetEntity = entity;
        this.speedModifier = speedModifier;
        return true;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public boolean isDone() { return target == null; }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }

    public boolean canFloat() { return canFloat; }

    public void tick() {
        if (target == null) return;
        double stop = 0.25D;
        if (targetEntity != null) {
            if (!targetEntity.isAlive() || targetEntity.level() != mob.level()) {
                stop();
                return;
            }
            // Follow the target's feet while it stands; keep the mob's height while the target is in the air.
            target = new Vec3(targetEntity.getX(), targetEntity.onGround() ? targetEntity.getY() : mob.getY(), targetEntity.getZ());
            stop = (mob.getBbWidth() + targetEntity.getBbWidth()) / 2.0D + 0.25D;
        }
        Vec3 offset = target.subtract(mob.position());
        double distance = offset.length();
        if (distance <= stop) {
            stop();
            return;
        }
        AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
        double step = Math.max(0.01D, (speed == null ? 0.25D : speed.getValue()) * speedModifier);
        Vec3 next = distance - stop <= step ? mob.position().add(offset.scale((distance - stop) / distance)) : mob.position().add(offset.scale(step / distance));
        float yaw = (float) (Math.toDegrees(Math.atan2(offset.z, offset.x)) - 90.0D);
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        mob.setPos(next.x, next.y, next.z);
        if (distance - stop <= step) stop();
    }
}
