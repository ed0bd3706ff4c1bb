/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.DEMON from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DemonEntity extends AbstractRpgMobEntity {
    public DemonEntity(EntityType<? extends DemonEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.DEMON;
    }
}
