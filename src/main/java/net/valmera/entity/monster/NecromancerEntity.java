/*
 * Extends AbstractRpgMobEntity, reports RpgMobType.NECROMANCER, and overrides spawn finalization
 * without changing its result.
 */
package net.valmera.entity.monster;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class NecromancerEntity extends AbstractRpgMobEntity {
    public NecromancerEntity(EntityType<? extends NecromancerEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.NECROMANCER;
    }

    /**
     * Passes every argument straight to the superclass and returns its result unchanged, so
     * spawning behaves as in AbstractRpgMobEntity.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }
}
