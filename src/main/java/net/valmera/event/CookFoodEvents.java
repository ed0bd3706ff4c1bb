/*
 * Tags item stacks with a buff number and grants a matching five-minute effect when a living
 * entity finishes using such an item. markCookFood writes the number into the stack's custom data,
 * and onFinishFood reads it back once use completes.
 */
package net.valmera.event;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

@EventBusSubscriber(modid = "valmera")
public final class CookFoodEvents {
    public static final String BUFF_KEY = "AstralisCookBuff";

    private CookFoodEvents() {
    }

    public static void markCookFood(ItemStack stack, int buffId) {
        // putInt overwrites any earlier buff number on the stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(BUFF_KEY, buffId));
    }

    @SubscribeEvent
    public static void onFinishFood(LivingEntityUseItemEvent.Finish event) {
        CustomData customData = event.getItem().get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return;
        }
        CompoundTag tag = customData.copyTag();
        if (!tag.contains(BUFF_KEY)) {
            return;
        }
        // 20 ticks per second times 300 seconds gives 6000 ticks.
        int duration = 20 * 300;
        // 0 gives regeneration, 1 resistance and 2 speed; any other number, negative ones
        // included, gives strength. Amplifier 0 means level I.
        switch (tag.getInt(BUFF_KEY)) {
            case 0 -> event.getEntity().addEffect(new MobEffectInstance(MobEffects.REGENERATION, duration, 0));
            case 1 -> event.getEntity().addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, duration, 0));
            case 2 -> event.getEntity().addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, duration, 0));
            default -> event.getEntity().addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, duration, 0));
        }
    }
}
