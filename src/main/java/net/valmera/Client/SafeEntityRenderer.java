/*
 * Generic renderer usable for any entity type. It supplies a fixed ground-shadow size and always
 * reports the vanilla wide Steve skin as its texture, whatever the entity's state.
 */
package net.valmera.client;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class SafeEntityRenderer<T extends Entity> extends EntityRenderer<T> {
	private static final ResourceLocation TEXTURE = ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");

	public SafeEntityRenderer(EntityRendererProvider.Context context) {
		super(context);
		// The shadow radius is set after super so it overrides the base renderer's default.
		this.shadowRadius = 0.35F;
	}

	@Override
	public ResourceLocation getTextureLocation(T entity) {
		return TEXTURE;
	}
}
