/*
 * Declares the bandit mob as an AbstractRpgMobEntity tagged RpgMobType.BANDIT. It also nests a
 * goblin variant that reads its stats from the inherited rpg getters, and rolls whether a worn
 * goblin club drops and how worn it is.
 */
package net.valmera.entity.monster;

import net.valmera.ModItems;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BanditEntity extends AbstractRpgMobEntity {
    public BanditEntity(EntityType<? extends BanditEntity> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public RpgMobType rpgType() {
        return RpgMobType.BANDIT;
    }

    /**
     * Goblin variant built on the same base class; each goblin getter simply returns the matching
     * rpg value.
     */
    public static class GoblinEntity extends AbstractRpgMobEntity {
        private static final float CLUB_DROP_CHANCE = 0.04F;

        public GoblinEntity(EntityType<? extends GoblinEntity> entityType, Level level) {
            super(entityType, level);
        }

        @Override
        public RpgMobType rpgType() {
            return RpgMobType.GOBLIN;
        }

        public int goblinLevel() {
            return rpgLevel();
        }

        public int goblinStrength() {
            return rpgStrength();
        }

        public int goblinDexterity() {
            return rpgDexterity();
        }

        public int goblinHealth() {
            return rpgHealth();
        }

        public int goblinDefense() {
            return rpgDefense();
        }

        public int goblinStamina() {
            return rpgStamina();
        }

        public int goblinIntelligence() {
            return rpgIntelligence();
        }

        public ItemStack createDroppedClubStack() {
            ItemStack stack = new ItemStack(ModItems.GOBLIN_CLUB.get());
            // Remaining durability lies between 1 and 90% of max. For example, with a max of 200,
            // nextInt(180) gives 0 to 179, so 1 to 180 remains; Math.max keeps the bound at least
            // 1 for very small max values.
            int remainingDurability = 1 + getRandom().nextInt(Math.max(1, stack.getMaxDamage() * 90 / 100));
            // Damage is max minus remaining, so a max of 200 with 180 remaining gives a damage
            // value of 20.
            stack.setDamageValue(Math.max(0, stack.getMaxDamage() - remainingDurability));
            return stack;
        }

        public boolean shouldDropClub() {
            // True on roughly 4% of calls, judged against CLUB_DROP_CHANCE.
            return getRandom().nextFloat() < CLUB_DROP_CHANCE;
        }
    }
}
