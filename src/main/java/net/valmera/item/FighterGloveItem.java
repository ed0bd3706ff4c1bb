/*
 * Builds a single-stack melee weapon whose attack damage, attack speed and knockback come from the
 * constructor arguments. These are baked into the item's default attribute-modifier component and
 * apply only while it is held in the main hand. The same itemId seeds the modifier ids and is kept
 * for getItemId. GeckoLib draws the item with a FighterGloveItemRenderer that is built lazily.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.Client.item.FighterGloveItemRenderer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Luvas do lutador: arma de mão com dano, velocidade e repulsão próprios.
 */
public class FighterGloveItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ResourceLocation itemId;

    public FighterGloveItem(ResourceLocation itemId, double attackDamage, double attackSpeed, double knockback) {
        // Each amount is added to the attribute's base value through ADD_VALUE. For a player, with
        // base attack speed 4.0, an attackSpeed of -2.4 gives 1.6 attacks per second. An
        // attackDamage of 5 on the base of 1.0 gives 6.
        super(new Properties().stacksTo(1).component(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, modifier(itemId, "damage", attackDamage), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, modifier(itemId, "speed", attackSpeed), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_KNOCKBACK, modifier(itemId, "knockback", knockback), EquipmentSlotGroup.MAINHAND)
                .build()));
        this.itemId = itemId;
    }

    /**
     * This helper is static because it runs inside the super(...) argument, before the instance
     * exists. Each id is the item id plus a suffix: valmera:iron_glove gives
     * valmera:iron_glove_damage. So every attribute gets its own modifier id for this glove.
     */
    private static AttributeModifier modifier(ResourceLocation itemId, String suffix, double amount) {
        return new AttributeModifier(itemId.withPath(itemId.getPath() + "_" + suffix), amount, AttributeModifier.Operation.ADD_VALUE);
    }

    public ResourceLocation getItemId() {
        return itemId;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new LazyGeoRenderProvider(FighterGloveItemRenderer::new));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
