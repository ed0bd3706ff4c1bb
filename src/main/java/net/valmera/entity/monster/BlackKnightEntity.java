/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.BLACK_KNIGHT from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class BlackKnightEntity extends AbstractRpgMobEntity {
    public BlackKnightEntity(EntityType<? extends BlackKnightEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.BLACK_KNIGHT;
    }
}
