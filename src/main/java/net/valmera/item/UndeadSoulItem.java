/*
 * Records the type of a slain creature in a soul item and spends the soul to summon that creature.
 * createSoul writes the victim's entity-type id and a display name. getStoredEntityType reads the
 * id back. On the server, use hands the soul to ClassBonusService.trySummonSoul and removes one
 * soul only when that call reports success.
 */
package net.valmera.item;

import net.valmera.profile.ClassBonusService;
import net.valmera.registry.ModItems;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

/**
 * Alma de um morto-vivo abatido por um Necromante; usada, invoca o morto-vivo como aliado.
 */
public class UndeadSoulItem extends Item {
    private static final String ENTITY_TYPE_KEY = "entity_type";

    public UndeadSoulItem() {
        // Souls stack to 16, but souls of different creatures hold different custom data, so they
        // do not merge.
        super(new Properties().stacksTo(16));
    }

    public static ItemStack createSoul(LivingEntity victim) {
        ItemStack soul = new ItemStack(ModItems.UNDEAD_SOUL.get());
        CompoundTag data = new CompoundTag();
        data.putString(ENTITY_TYPE_KEY, BuiltInRegistries.ENTITY_TYPE.getKey(victim.getType()).toString());
        soul.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        soul.set(DataComponents.CUSTOM_NAME, Component.literal("Alma de " + victim.getName().getString()));
        return soul;
    }

    public static ResourceLocation getStoredEntityType(ItemStack soul) {
        CompoundTag data = soul.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Gives null when the stored text is not a valid resource id.
        return ResourceLocation.tryParse(data.getString(ENTITY_TYPE_KEY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack soul = player.getItemInHand(hand);
        // The target point is two blocks ahead of the feet along the look direction. A player at
        // (0, 64, 0) looking along +X aims at (2, 64, 0).
        if (player instanceof ServerPlayer serverPlayer
                && ClassBonusService.trySummonSoul(serverPlayer, soul, player.position().add(player.getLookAngle().scale(2.0D)))) {
            soul.shrink(1);
        }
        // sidedSuccess reports success even when no summon happened, so the hand still swings.
        return InteractionResultHolder.sidedSuccess(soul, level.isClientSide());
    }
}
