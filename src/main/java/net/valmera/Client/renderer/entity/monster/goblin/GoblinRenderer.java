/*
 * Renders goblins with GeckoLib and adds an item layer that draws held items on the RightHandItem
 * and LeftHandItem model bones. Each bone picks its stack from the goblin's handedness and picks
 * its display context from which hand it is. Both hand bones get an extra rotate, shift and shrink
 * before the layer's normal item drawing.
 */
package net.valmera.client.renderer.entity.monster.goblin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.valmera.client.model.entity.monster.RpgMobModel;
import net.valmera.entity.monster.BanditEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.BlockAndItemGeoLayer;

public class GoblinRenderer extends GeoEntityRenderer<BanditEntity.GoblinEntity> {
	private static final String RIGHT_HAND_BONE = "RightHandItem";
	private static final String LEFT_HAND_BONE = "LeftHandItem";

	public GoblinRenderer(EntityRendererProvider.Context context) {
		super(context, new RpgMobModel<>());
		this.shadowRadius = 0.45F;
		addRenderLayer(new BlockAndItemGeoLayer<>(this) {
			@Override
			protected ItemStack getStackForBone(GeoBone bone, BanditEntity.GoblinEntity entity) {
				return switch (bone.getName()) {
					// For a left-handed goblin the hands swap: the right bone shows the offhand
					// item and the left bone shows the main-hand item. The main item therefore
					// stays in the dominant hand.
					case RIGHT_HAND_BONE -> entity.isLeftHanded() ? entity.getOffhandItem() : entity.getMainHandItem();
					case LEFT_HAND_BONE -> entity.isLeftHanded() ? entity.getMainHandItem() : entity.getOffhandItem();
					default -> super.getStackForBone(bone, entity);
				};
			}

			@Override
			protected ItemDisplayContext getTransformTypeForStack(GeoBone bone, ItemStack stack, BanditEntity.GoblinEntity entity) {
				// Any bone other than the left hand uses the right-hand third-person transform,
				// including bones filled by the default lookup.
				return LEFT_HAND_BONE.equals(bone.getName()) ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
					: ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
			}

			@Override
			protected void renderStackForBone(PoseStack poseStack, GeoBone bone, ItemStack stack,
											  BanditEntity.GoblinEntity entity, MultiBufferSource bufferSource, float partialTick,
											  int packedLight, int packedOverlay) {
				if (RIGHT_HAND_BONE.equals(bone.getName()) || LEFT_HAND_BONE.equals(bone.getName())) {
					// The rotation is applied first, so the small offset is measured along the
					// rotated axes and then everything is shrunk to 0.75. Other bones reach the
					// default drawing unchanged.
					poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
					poseStack.translate(0.0D, 0.02D, -0.06D);
					poseStack.scale(0.75F, 0.75F, 0.75F);
				}
				super.renderStackForBone(poseStack, bone, stack, entity, bufferSource, partialTick, packedLight, packedOverlay);
			}
		});
	}
}
