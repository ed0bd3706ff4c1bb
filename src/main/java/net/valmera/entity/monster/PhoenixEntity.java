/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.PHOENIX from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PhoenixEntity extends AbstractRpgMobEntity {
    public PhoenixEntity(EntityType<? extends PhoenixEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.PHOENIX;
    }
}
