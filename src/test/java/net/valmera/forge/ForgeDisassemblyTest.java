/*
 * Checks the forge anvil's disassembly: striking it with the blacksmith hammer removes forge
 * upgrades from an upgraded item lying on or beside it. The stored materials and catalyst come
 * back as item drops, and the hammer loses durability. Each test places its own forge at a
 * separate x. A strike is fed through the player's block break handling, and the action bar text
 * tells the player what happened. The second test covers refusals: no item, a plain item, too
 * little durability, a tool other than the hammer, and a block other than the forge.
 */
package net.valmera.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.valmera.HostTestSupport;
import net.valmera.registry.ModBlocks;
import org.junit.jupiter.api.Test;

class ForgeDisassemblyTest extends HostTestSupport {
    /**
     * Stone at (x, 63, 0) gives a surface, the player is moved above it, and the forge anvil item
     * is used against (x, 64, 3). That same position is returned as the forge.
     */
    private static BlockPos placeForge(ServerPlayer player, int x) {
        ServerLevel level = HOST.server.overworld();
        level.setBlock(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState(), 3);
        player.teleportTo(level, x + 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModBlocks.FORGE_ANVIL_ITEM.get()));
        useMainHandOnTopOf(player, new BlockPos(x, 64, 3));
        return new BlockPos(x, 64, 3);
    }

    private static boolean strike(ServerPlayer player, BlockPos pos) {
        return !player.gameMode.handleBlockBreakAction(pos, Direction.UP);
    }

    /**
     * The entity spawns at the centre of the block, one block above its base, so it rests on top.
     */
    private static ItemEntity dropOn(BlockPos pos, ItemStack stack) {
        ItemEntity entity = new ItemEntity(HOST.server.overworld(), pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, stack);
        HOST.server.overworld().addFreshEntity(entity);
        return entity;
    }

    /**
     * With adamantita 2, slots 0 and 1 both hold an ingot; with 1, only slot 0 does. The nether
     * star is always passed as the catalyst.
     */
    private static ItemStack forgedSword(int adamantita) {
        ItemStack ingot = new ItemStack(ForgeMaterial.ADAMANTITA.item());
        List<ItemStack> slots = List.of(adamantita > 0 ? ingot : ItemStack.EMPTY, adamantita > 1 ? ingot : ItemStack.EMPTY,
                ItemStack.EMPTY, ItemStack.EMPTY);
        return ForgeUpgradeSystem.createResult(new ItemStack(Items.IRON_SWORD), slots, new ItemStack(Items.NETHER_STAR));
    }

    @Test
    void strikingTheForgeWithTheHammerStripsTheUpgradesOfTheItemOnItAndRefundsThem() {
        ServerPlayer player = join(false);
        BlockPos forge = placeForge(player, 5700);
        // The sword lies on the block north of the forge, which is still inside the forge box
        // grown by one block used for the refund search.
        ItemEntity sword = dropOn(forge.north(), forgedSword(2));
        ItemStack hammer = new ItemStack(ModBlocks.BLACKSMITH_HAMMER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, hammer);

        assertTrue(strike(player, forge));

        assertFalse(ForgeUpgradeSystem.hasUpgrades(sword.getItem()));
        assertTrue(sword.getItem().getAttributeModifiers().modifiers().stream()
                .noneMatch(entry -> entry.modifier().id().getPath().startsWith("forge/")));
        // Refunds are all item entities within one block of the forge except the sword itself.
        List<ItemStack> refunds = HOST.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(forge).inflate(1.0D),
                entity -> entity != sword).stream().map(ItemEntity::getItem).toList();
        // Counts are summed because the two ingots may come back as one stack or as two.
        assertEquals(2, refunds.stream().filter(stack -> stack.is(ForgeMaterial.ADAMANTITA.item())).mapToInt(ItemStack::getCount).sum());
        assertTrue(refunds.stream().anyMatch(stack -> stack.is(Items.NETHER_STAR)));
        // Two materials were refunded and the hammer took 2 damage, matching the count in the
        // action bar message.
        assertEquals(2, hammer.getDamageValue());
        assertTrue(told(player).contains("[action bar] Melhorias removidas. 2 materiais foram devolvidos."));
    }

    @Test
    void theHammerNeedsAnUpgradedItemOnTheForgeAndEnoughDurability() {
        ServerPlayer player = join(false);
        BlockPos forge = placeForge(player, 5710);
        ItemStack hammer = new ItemStack(ModBlocks.BLACKSMITH_HAMMER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, hammer);

        assertTrue(strike(player, forge));
        assertTrue(told(player).contains("[action bar] Jogue um equipamento aprimorado em cima da forja."));

        // A sword without upgrades gets the same refusal as an empty forge; it is discarded so the
        // next drop is the only item there.
        ItemEntity plain = dropOn(forge, new ItemStack(Items.IRON_SWORD));
        assertTrue(strike(player, forge));
        assertTrue(told(player).contains("[action bar] Jogue um equipamento aprimorado em cima da forja."));
        plain.discard();

        ItemEntity sword = dropOn(forge, forgedSword(2));
        // Leaves 1 durability, while removing this sword's two materials needs 2, so the strike is
        // refused and the upgrades stay.
        hammer.setDamageValue(hammer.getMaxDamage() - 1);
        assertTrue(strike(player, forge));
        assertTrue(told(player).contains("[action bar] O martelo precisa de 2 de durabilidade para remover todas as melhorias."));
        assertTrue(ForgeUpgradeSystem.hasUpgrades(sword.getItem()));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        assertFalse(strike(player, forge), "other items hit the forge as usual");
        player.setItemInHand(InteractionHand.MAIN_HAND, hammer);
        // The stone below the player at (5710, 63, 0) is not a forge.
        assertFalse(strike(player, new BlockPos(5710, 63, 0)), "the hammer does nothing on other blocks");
    }
}
