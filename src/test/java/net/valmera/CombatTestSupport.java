package net.valmera;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Combat tests: their players join apart (HostTestSupport.joinApart), so the creatures a test spawns near them go after it. */
public abstract class CombatTestSupport extends HostTestSupport {
    static {
        // a running server is past its first tick (at game time 0 some "until tick" checks read an absent key as active)
        if (HOST.server.overworld().getGameTime() == 0L) {
            HOST.tick(1);
        }
    }

    /** A creature of this type added to the player's level, dx blocks east of the player (facing it). */
    protected static <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near, double dx) {
        // Yaw 90 faces west. A positive dx puts the entity east of the player, facing it.
        T entity = type.create(near.level());
        entity.moveTo(near.getX() + dx, near.getY(), near.getZ(), 90.0F, 0.0F);
        near.level().addFreshEntity(entity);
        return entity;
    }
}
