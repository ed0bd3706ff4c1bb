/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.CRYSTAL_GOLEM from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CrystalGolemEntity extends AbstractRpgMobEntity {
    public CrystalGolemEntity(EntityType<? extends CrystalGolemEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.CRYSTAL_GOLEM;
    }
}
