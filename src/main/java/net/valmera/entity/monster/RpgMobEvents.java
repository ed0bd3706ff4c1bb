/*
 * Server-side hooks for the game's mobs: when an AbstractRpgMobEntity or GoblinEntity enters a
 * level its stats are initialized, and when one dies to a ServerPlayer the player gets experience.
 * The mob's base reward is scaled by the profile service and awarded. The updated profile is then
 * synced to the client and handed to the stamina service. Last, a goblin may drop its club.
 */
package net.valmera.entity.monster;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class RpgMobEvents {
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client copies of the entity are skipped, so stat setup runs only on the server side.
        if (event.getLevel().isClientSide()) {
            return;
        }

        if (event.getEntity() instanceof AbstractRpgMobEntity mob) {
            mob.ensureStatsInitialized();
        } else if (event.getEntity() instanceof GoblinEntity goblin) {
            goblin.ensureStatsInitialized();
        }
    }

    public void onLivingDeath(LivingDeathEvent event) {
        int reward;
        if (event.getEntity() instanceof AbstractRpgMobEntity mob) {
            reward = mob.experienceReward();
        } else if (event.getEntity() instanceof GoblinEntity goblin) {
            reward = goblin.experienceReward();
        } else {
            return;
        }

        // Deaths with no player as the source entity, such as fall, fire or other mobs, award
        // nothing. Because this returns early, they also skip the goblin club drop below.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int experience = Valmera.PROFILE_SERVICE.computeExperienceReward(player, reward);
        // The profile returned by awardExperience is the one passed on, so the sync and the
        // stamina update both see the experience just added.
        PlayerProfileData updated = Valmera.PROFILE_SERVICE.awardExperience(player, experience);
        Valmera.PROFILE_SERVICE.syncToClient(player, updated);
        Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);

        if (event.getEntity() instanceof GoblinEntity goblin && goblin.shouldDropClub()) {
            goblin.spawnAtLocation(goblin.createDroppedClubStack());
        }
    }
}
