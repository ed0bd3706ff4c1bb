/*
 * Werewolf mob: a subclass of AbstractRpgMobEntity whose only own logic is reporting
 * RpgMobType.WEREWOLF, the table row holding its stats.
 */
package net.valmera.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WerewolfEntity extends AbstractRpgMobEntity {
    public WerewolfEntity(EntityType<? extends WerewolfEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.WEREWOLF;
    }
}
