/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.CELESTIAL from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CelestialEntity extends AbstractRpgMobEntity {
    public CelestialEntity(EntityType<? extends CelestialEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.CELESTIAL;
    }
}
