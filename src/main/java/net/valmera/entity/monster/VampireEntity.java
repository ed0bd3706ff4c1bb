/*
 * Vampire mob: a subclass of AbstractRpgMobEntity whose only own logic is reporting
 * RpgMobType.VAMPIRE, the table row holding its stats.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class VampireEntity extends AbstractRpgMobEntity {
    public VampireEntity(EntityType<? extends VampireEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.VAMPIRE;
    }
}
