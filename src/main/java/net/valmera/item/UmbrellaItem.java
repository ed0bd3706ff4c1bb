/*
 * Defines single-stack umbrella items, one object per colour. Each carries a colour name and an
 * id, and GeckoLib's GeoItemRenderer draws it over a new UmbrellaModel. The static protectFromSun
 * is the entry point for other code: it tells whether a server player holds any umbrella.
 */
package net.valmera.item;

import java.util.function.Consumer;

import net.valmera.client.model.item.UmbrellaModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Guarda-chuva: segurado em qualquer mão, protege o vampiro do sol.
 */
public class UmbrellaItem extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final ResourceLocation itemId;
    private final String colorName;

    public UmbrellaItem(ResourceLocation itemId, String colorName) {
        super(new Properties().stacksTo(1));
        this.itemId = itemId;
        this.colorName = colorName;
    }

    /**
     * Returns the colour text given at construction, unchanged.
     */
    public String getColorName() {
        return colorName;
    }

    /**
     * True when either hand holds any UmbrellaItem, whatever its colour. Only the item class is
     * checked, so the stack count and data do not matter.
     */
    public static boolean protectFromSun(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof UmbrellaItem
                || player.getOffhandItem().getItem() instanceof UmbrellaItem;
    }

    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new LazyGeoRenderProvider(() -> new GeoItemRenderer<>(new UmbrellaModel())));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
