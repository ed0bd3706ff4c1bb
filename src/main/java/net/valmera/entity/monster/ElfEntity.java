/*
 * Extends AbstractRpgMobEntity and reports RpgMobType.ELF from rpgType(), with no behaviour of its
 * own.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ElfEntity extends AbstractRpgMobEntity {
    public ElfEntity(EntityType<? extends ElfEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.ELF;
    }
}
