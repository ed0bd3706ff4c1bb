// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;

/** Opens a door the mob walks into (the stand-in has no block collision, so horizontalCollision stays false). */
public class OpenDoorGoal extends Goal {
    protected final Mob mob;

    public OpenDoorGoal(Mob mob, boolean closeDoor) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return mob.horizontalCollision && mob.getNavigation() instanceof GroundPathNavigation ground && ground.canOpenDoors();
    }

    @Override
    public boolean canContinueToUse() { return false; }
}
