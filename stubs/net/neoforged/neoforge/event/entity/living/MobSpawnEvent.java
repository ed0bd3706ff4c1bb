// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.event.entity.EntityEvent;

/** Events about spawning mobs. */
public abstract class MobSpawnEvent extends EntityEvent {
    protected MobSpawnEvent(Mob mob) {
        super(mob);
    }

    /** Posted before a mob of a type is spawned; the host does not spawn it when the result is FAIL. */
    public static class SpawnPlacementCheck extends Event {
        /**
         * NeoForge's check also carries level, position and random; this stub keeps only these
         * two.
         */
        private final EntityType<?> entityType;
        private final MobSpawnType spawnType;
        private Result result = Result.DEFAULT;

        public SpawnPlacementCheck(EntityType<?> entityType, MobSpawnType spawnType) {
            this.entityType = entityType;
            this.spawnType = spawnType;
        }

        public EntityType<?> getEntityType() {
            return entityType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public Result getResult() {
            return result;
        }

        public void setResult(Result result) {
            this.result = result;
        }

        public enum Result {
            ALLOW, DEFAULT, FAIL
        }
    }
}
