/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.CORRUPTED_ALCHEMIST from rpgType(), adding
 * nothing else beyond its constructor.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CorruptedAlchemistEntity extends AbstractRpgMobEntity {
    public CorruptedAlchemistEntity(EntityType<? extends CorruptedAlchemistEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.CORRUPTED_ALCHEMIST;
    }
}
