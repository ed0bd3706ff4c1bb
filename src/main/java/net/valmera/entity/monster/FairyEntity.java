/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.FAIRY from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FairyEntity extends AbstractRpgMobEntity {
    public FairyEntity(EntityType<? extends FairyEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.FAIRY;
    }
}
