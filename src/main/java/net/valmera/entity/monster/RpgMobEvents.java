package net.valmera.entity.monster;

import net.valmera.Valmera;
import net.valmera.abilities.playerclass.PlayerProfileData;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class RpgMobEvents {
    public void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof AbstractRpgMobEntity mob)) {
            return;
        }

        mob.ensureStatsInitialized();
    }

    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof AbstractRpgMobEntity mob)) {
            return;
        }

        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }

        int experience = Valmera.PROFILE_SERVICE.computeExperienceReward(player, mob.experienceReward());
        PlayerProfileData updated = Valmera.PROFILE_SERVICE.awardExperience(player, experience);
        Valmera.PROFILE_SERVICE.syncToClient(player, updated);
        Valmera.STAMINA_SERVICE.onProfileChanged(player, updated);

        if (mob instanceof BanditEntity.GoblinEntity goblin && goblin.shouldDropClub()) {
            goblin.spawnAtLocation(goblin.createDroppedClubStack());
        }
    }
}
