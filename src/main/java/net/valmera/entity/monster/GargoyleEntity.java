/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.GARGOYLE from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class GargoyleEntity extends AbstractRpgMobEntity {
    public GargoyleEntity(EntityType<? extends GargoyleEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.GARGOYLE;
    }
}
