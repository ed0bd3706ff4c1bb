/*
 * Strips every forge upgrade from an upgraded item that has been dropped on a two-block forge
 * anvil when a player strikes the anvil with a hammer. It finds the anvil's main block and then
 * the nearest upgraded item entity above it. It asks ForgeUpgradeSystem for the cleaned stack and
 * the refunds, and checks the hammer's durability before anything in the world changes. Only then
 * does it replace the item, drop the refunds, damage the hammer and play feedback. Each failure
 * sends an action-bar message and returns false.
 */
package net.valmera.forge;

import java.util.Comparator;
import java.util.List;

import net.valmera.block.ForgeAnvilBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public final class ForgeDisassemblyService {
    private ForgeDisassemblyService() {
    }

    public static boolean tryDisassemble(
            ServerLevel level,
            BlockPos clickedPos,
            BlockState clickedState,
            ServerPlayer player,
            ItemStack hammer,
            InteractionHand hand
    ) {
        // Resolves the main block from whichever half of the anvil was clicked, and stops if that
        // position no longer holds a forge anvil.
        BlockPos mainPos = ForgeAnvilBlock.getMainPos(clickedPos, clickedState);
        BlockState mainState = level.getBlockState(mainPos);
        if (!(mainState.getBlock() instanceof ForgeAnvilBlock)) {
            return false;
        }

        ItemEntity target = findForgedItem(level, mainPos, mainState);
        if (target == null) {
            player.displayClientMessage(Component.literal("Jogue um equipamento aprimorado em cima da forja."), true);
            return false;
        }

        // The result is computed from the entity's current stack; the world stays untouched until
        // every check below passes.
        ForgeUpgradeSystem.DisassemblyResult result = ForgeUpgradeSystem.removeAllUpgrades(target.getItem());
        if (!result.success()) {
            player.displayClientMessage(Component.literal("Esse item não possui melhorias da forja."), true);
            return false;
        }

        int durabilityCost = result.durabilityCost();
        // Players with instabuild (creative) skip both this check and the hammer damage further
        // down.
        if (!player.getAbilities().instabuild) {
            // For example, a hammer with 250 max damage and 200 damage taken has 50 left, so a
            // cost of 60 is refused.
            int remainingDurability = hammer.getMaxDamage() - hammer.getDamageValue();
            if (remainingDurability < durabilityCost) {
                player.displayClientMessage(
                        Component.literal("O martelo precisa de " + durabilityCost + " de durabilidade para remover todas as melhorias."),
                        true
                );
                return false;
            }
        }

        // The same entity keeps its position and gets the cleaned stack, with a 20-tick pickup
        // delay.
        target.setItem(result.cleanedStack());
        target.setPickUpDelay(20);

        double dropX = mainPos.getX() + 0.5D;
        double dropY = mainPos.getY() + 1.15D;
        double dropZ = mainPos.getZ() + 0.5D;

        // Refunds drop just above the centre of the main block. Each one is copied, so the dropped
        // entity does not share the stack held in the result.
        for (ItemStack refund : result.refunds()) {
            Containers.dropItemStack(level, dropX, dropY, dropZ, refund.copy());
        }

        if (!player.getAbilities().instabuild) {
            // The hand that held the hammer decides which equipment slot is reported if it breaks.
            EquipmentSlot slot = hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            hammer.hurtAndBreak(durabilityCost, player, slot);
        }

        level.playSound(null, mainPos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 1.0F, 0.85F);
        level.sendParticles(
                ParticleTypes.CRIT,
                mainPos.getX() + 0.5D,
                mainPos.getY() + 1.1D,
                mainPos.getZ() + 0.5D,
                18,
                0.55D,
                0.25D,
                0.55D,
                0.08D
        );

        player.displayClientMessage(
                Component.literal("Melhorias removidas. " + result.returnedMaterialUnits() + " materiais foram devolvidos."),
                true
        );
        return true;
    }

    private static ItemEntity findForgedItem(ServerLevel level, BlockPos mainPos, BlockState mainState) {
        // The box covers the main block and its extension along FACING, padded by 0.2 horizontally
        // and spanning from 0.65 to 2.25 above the main block's base. For example, a main block at
        // (10,64,5) facing east gives x 9.8 to 12.2, z 4.8 to 6.2 and y 64.65 to 66.25.
        Direction facing = mainState.getValue(ForgeAnvilBlock.FACING);
        BlockPos extensionPos = mainPos.relative(facing);

        int minX = Math.min(mainPos.getX(), extensionPos.getX());
        int minZ = Math.min(mainPos.getZ(), extensionPos.getZ());
        int maxX = Math.max(mainPos.getX(), extensionPos.getX()) + 1;
        int maxZ = Math.max(mainPos.getZ(), extensionPos.getZ()) + 1;

        AABB searchBox = new AABB(
                minX - 0.20D,
                mainPos.getY() + 0.65D,
                minZ - 0.20D,
                maxX + 0.20D,
                mainPos.getY() + 2.25D,
                maxZ + 0.20D
        );

        // Only living item entities whose stack already carries upgrades qualify.
        List<ItemEntity> candidates = level.getEntitiesOfClass(
                ItemEntity.class,
                searchBox,
                item -> item.isAlive() && ForgeUpgradeSystem.hasUpgrades(item.getItem())
        );

        // The candidate nearest the point one block above the main block's centre wins; the result
        // is null when none qualifies.
        return candidates.stream()
                .min(Comparator.comparingDouble(item ->
                        item.distanceToSqr(mainPos.getX() + 0.5D, mainPos.getY() + 1.0D, mainPos.getZ() + 0.5D)))
                .orElse(null);
    }
}
