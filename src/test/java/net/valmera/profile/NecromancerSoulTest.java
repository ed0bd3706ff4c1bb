/*
 * Checks the Necromante soul cycle. Killing an undead with a scythe stores its type in a soul
 * item. Using the soul summons a named allied skeleton for 40 mana. Allies are found by the owner
 * UUID in their persistent data, and their number is capped at 4. The second test covers the
 * refusals: a wrong class, a wrong weapon, an empty or non-undead soul, the ally cap and too
 * little mana. It also shows that allies cannot target their owner and disappear after a minute.
 */
package net.valmera.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.valmera.HostTestSupport;
import net.valmera.item.UndeadSoulItem;
import net.valmera.registry.ModItems;
import org.junit.jupiter.api.Test;

class NecromancerSoulTest extends HostTestSupport {
    /** A scythe as another mod would register it (Valmera knows necromancer weapons by name or tag). */
    private static final Item SCYTHE = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("othermod", "bone_scythe"), new Item(new Item.Properties().stacksTo(1)));

    /**
     * Spawns an AI-less skeleton at z 1.5 and sets its health to 1 after spawning, so a single
     * attack kills it.
     */
    private static Skeleton weakSkeleton(ServerPlayer near) {
        Skeleton skeleton = EntityType.SKELETON.create(near.level());
        skeleton.setNoAi(true);
        skeleton.moveTo(near.getX(), 64.0D, 1.5D, 0.0F, 0.0F);
        near.level().addFreshEntity(skeleton);
        skeleton.setHealth(1.0F);
        return skeleton;
    }

    /**
     * Returns the first soul stack in the main inventory, or EMPTY if there is none.
     */
    private static ItemStack soulOf(ServerPlayer player) {
        return player.getInventory().items.stream().filter(stack -> stack.is(ModItems.UNDEAD_SOUL.get())).findFirst().orElse(ItemStack.EMPTY);
    }

    /**
     * Skeletons within 8 blocks whose persistent data names this player's UUID as the owner.
     */
    private static List<Skeleton> alliesOf(ServerPlayer owner) {
        return owner.serverLevel().getEntitiesOfClass(Skeleton.class, owner.getBoundingBox().inflate(8.0D),
                mob -> owner.getUUID().toString().equals(mob.getPersistentData().getString("themod_necromancer_owner")));
    }

    @Test
    void aNecromancersScytheKillGivesASoulThatSummonsAnAlly() {
        ServerPlayer necromancer = characterAt("Morrigan", "Necromante", 3000.5D, 0.5D);
        necromancer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SCYTHE));
        necromancer.attack(weakSkeleton(necromancer));

        ItemStack soul = soulOf(necromancer);
        // The soul remembers the type of the killed creature, here the vanilla skeleton.
        assertEquals(ResourceLocation.withDefaultNamespace("skeleton"), UndeadSoulItem.getStoredEntityType(soul));
        // The collection is announced on the action bar with the entity's translation key.
        assertTrue(told(necromancer).contains("[action bar] Alma coletada: entity.minecraft.skeleton"));

        // Mana is recorded before summoning so the cost can be measured.
        float mana = MagicData.getPlayerMagicData(necromancer).getMana();
        necromancer.setItemInHand(InteractionHand.MAIN_HAND, soul);
        useMainHand(necromancer);
        List<Skeleton> allies = alliesOf(necromancer);
        assertEquals(1, allies.size());
        assertEquals("Aliado de " + necromancer.getGameProfile().getName(), allies.get(0).getCustomName().getString());
        // Worked: one summon costs exactly 40 mana.
        assertEquals(mana - 40.0F, MagicData.getPlayerMagicData(necromancer).getMana(), 1.0E-4);
        // The single held soul is used up, so the stack becomes empty.
        assertTrue(soul.isEmpty());
        // Removes the ally so it does not linger in the world the tests share.
        allies.forEach(Entity::discard);
    }

    @Test
    void onlyANecromancersScytheHarvestsAndSummoningHasItsLimits() {
        ServerPlayer warrior = characterAt("Morrigan", "Guerreiro", 3010.5D, 0.5D);
        warrior.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(SCYTHE));
        warrior.attack(weakSkeleton(warrior));
        ServerPlayer necromancer = characterAt("Morrigan", "Necromante", 3020.5D, 0.5D);
        necromancer.attack(weakSkeleton(necromancer));
        // Neither kill gave a soul: the warrior lacks the class, and the necromancer has no
        // scythe.
        assertEquals(List.of(ItemStack.EMPTY, ItemStack.EMPTY), List.of(soulOf(warrior), soulOf(necromancer)));

        Skeleton watcher = weakSkeleton(necromancer);
        watcher.setTarget(necromancer);
        // A skeleton's attempt to target a necromancer is cleared, while targeting the warrior
        // still works.
        assertNull(watcher.getTarget());
        watcher.setTarget(warrior);
        assertEquals(warrior, watcher.getTarget());

        warrior.setItemInHand(InteractionHand.MAIN_HAND, UndeadSoulItem.createSoul(watcher));
        // Drains earlier messages so the next check sees only the refusal.
        told(warrior);
        useMainHand(warrior);
        assertEquals(List.of("Apenas Necromantes podem invocar almas."), told(warrior));

        told(necromancer);
        // A soul item with no stored creature gives the first refusal message.
        necromancer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.UNDEAD_SOUL.get()));
        useMainHand(necromancer);
        // A bat soul gives the second refusal, because the bat cannot be summoned as an allied
        // undead.
        necromancer.setItemInHand(InteractionHand.MAIN_HAND, UndeadSoulItem.createSoul(EntityType.BAT.create(necromancer.level())));
        useMainHand(necromancer);
        // Eight skeleton souls, and the mana below covers every use, so only the ally cap can stop
        // a summon.
        ItemStack souls = UndeadSoulItem.createSoul(watcher).copyWithCount(8);
        necromancer.setItemInHand(InteractionHand.MAIN_HAND, souls);
        MagicData.getPlayerMagicData(necromancer).setMana(1000.0F);
        // Five uses: four summons succeed and the fifth hits the cap of 4.
        for (int i = 0; i < 5; i++) {
            useMainHand(necromancer);
        }
        List<Skeleton> allies = alliesOf(necromancer);
        // Removing one ally frees a slot, so the next refusal can come only from the 39 mana being
        // below the 40 cost.
        allies.get(0).discard();
        MagicData.getPlayerMagicData(necromancer).setMana(39.0F);
        useMainHand(necromancer);
        assertEquals(List.of("Esta alma não possui um morto-vivo válido.",
                "A criatura armazenada não pode ser invocada como morto-vivo aliado.",
                "Limite de 4 mortos-vivos aliados atingido.",
                "Mana insuficiente. A invocação custa 40 de mana."), told(necromancer));
        // allies was captured before the discard, so it still holds 4 skeletons. The four summons
        // used 4 of the 8 souls.
        assertEquals(List.of(4, 4), List.of(allies.size(), souls.getCount()));

        // Index 1 is used because index 0 was discarded.
        Skeleton ally = allies.get(1);
        ally.setTarget(necromancer);
        assertNull(ally.getTarget());
        // 1200 ticks is one minute, after which no allies remain.
        HOST.tick(20 * 60);
        assertTrue(alliesOf(necromancer).isEmpty());
        watcher.discard();
    }
}
