/*
 * Specter mob: a subclass of AbstractRpgMobEntity whose only own logic is reporting
 * RpgMobType.SPECTER, the table row holding its stats.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SpecterEntity extends AbstractRpgMobEntity {
    public SpecterEntity(EntityType<? extends SpecterEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.SPECTER;
    }
}
