/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.DJINN from rpgType(), with no other
 * behaviour of its own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DjinnEntity extends AbstractRpgMobEntity {
    public DjinnEntity(EntityType<? extends DjinnEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.DJINN;
    }
}
