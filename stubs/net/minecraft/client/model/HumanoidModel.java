// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A biped: head (+hat), body, arms and legs, taken from the root part by name. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public boolean crouching;

    public HumanoidModel(ModelPart root) {
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** A plain walk cycle: head follows the look, arms and legs swing opposite, the body leans when crouching. */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * DEG_TO_RAD;
        head.xRot = headPitch * DEG_TO_RAD;
        float phase = limbSwing * 0.6662F;
        float forward = (float) Math.cos(phase) * limbSwingAmount;
        body.yRot = 0.0F;
        body.xRot = crouching ? 0.5F : 0.0F;
        rightArm.xRot = -forward + (crouching ? 0.4F : 0.0F);
        leftArm.xRot = forward + (crouching ? 0.4F : 0.0F);
        rightArm.yRot = leftArm.yRot = 0.0F;
        rightArm.zRot = leftArm.zRot = 0.0F;
        rightLeg.xRot = 1.4F * forward;
        leftLeg.xRot = -1.4F * forward;
        rightLeg.yRot = leftLeg.yRot = 0.0F;
        rightLeg.zRot = leftLeg.zRot = 0.0F;
        hat.copyFrom(head);
    }
}
