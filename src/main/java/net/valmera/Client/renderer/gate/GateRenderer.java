/*
 * Draws gate entities with GeckoLib, scaling the model by the gate's size and tipping it flat when
 * its rotation is 90 degrees or more. The suppressNameTag flag is shared between render and
 * shouldShowName. It holds back the superclass's name tag while the transformed model draws. The
 * tag is then drawn afterwards at a height chosen for the gate's size and tilt.
 */
package net.valmera.client.renderer.gate;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.valmera.client.model.gate.GateModel;
import net.valmera.gate.GateEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class GateRenderer extends GeoEntityRenderer<GateEntity> {
	private boolean suppressNameTag;

	public GateRenderer(EntityRendererProvider.Context context) {
		super(context, new GateModel());
		this.shadowRadius = 0;
	}

	@Override
	public void render(GateEntity gate, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		// This is decided before the flag is set, because shouldShowName returns false once
		// suppression is on.
		boolean renderNameAfterModel = !this.suppressNameTag && super.shouldShowName(gate);
		poseStack.pushPose();
		float scale = gate.getGateSize();
		poseStack.scale(scale, scale, scale);
		if (gate.getGateRotation() >= 90.0F) {
			poseStack.translate(0.0D, 0.0D, -0.5D);
			poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
		}
		// While this is true, the superclass's own name-tag pass sees false and skips drawing
		// inside the scaled, rotated pose. The finally block restores it even if rendering throws.
		this.suppressNameTag = true;
		try {
			super.render(gate, entityYaw, partialTick, poseStack, bufferSource, packedLight);
		} finally {
			this.suppressNameTag = false;
			poseStack.popPose();
		}
		if (renderNameAfterModel) {
			renderGateNameTag(gate, poseStack, bufferSource, packedLight, partialTick);
		}
	}

	private void renderGateNameTag(GateEntity gate, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {
		poseStack.pushPose();
		try {
			// The tag is placed relative to where the base renderer would put it (box height plus
			// 0.5), so only the difference is translated. For an upright gate of size 2 with box
			// height 2, that is 2.65 - 2.5 = 0.15 up.
			double desiredNameY = gate.getGateRotation() >= 90.0F ? 0.85D : gate.getGateSize() + 0.65D;
			double vanillaNameY = gate.getBbHeight() + 0.5D;
			poseStack.translate(0.0D, desiredNameY - vanillaNameY, 0.0D);
			super.renderNameTag(gate, gate.getDisplayName(), poseStack, bufferSource, packedLight, partialTick);
		} finally {
			poseStack.popPose();
		}
	}

	@Override
	public boolean shouldShowName(GateEntity gate) {
		return !this.suppressNameTag && super.shouldShowName(gate);
	}
}
