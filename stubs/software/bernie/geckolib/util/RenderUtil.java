// Stand-in for GeckoLib (not the real game): written from the Valmera mod's calls; see README.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import software.bernie.geckolib.cache.object.GeoBone;

/** Pose maths for bones (positions and pivots in pixels, 16 to a block; rotations in radians). */
public final class RenderUtil {
    private RenderUtil() {
    }

    /** Moves the pose to the bone's pivot and turns it by the bone's rotation. */
    public static void translateAndRotateMatrixForBone(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        rotateMatrixAroundBone(poseStack, bone);
    }

    /** The whole bone transform: offset, then rotation and scale about the pivot. */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(-bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        translateAndRotateMatrixForBone(poseStack, bone);
        if (bone.getScaleX() != 1.0F || bone.getScaleY() != 1.0F || bone.getScaleZ() != 1.0F) {
            poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        }
        poseStack.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
    }

    /**
     * Private here; GeckoLib's RenderUtil makes this method public.
     */
    private static void rotateMatrixAroundBone(PoseStack poseStack, GeoBone bone) {
        if (bone.getRotZ() != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        }
        if (bone.getRotY() != 0.0F) {
            poseStack.mulPose(Axis.YP.rotation(bone.getRotY()));
        }
        if (bone.getRotX() != 0.0F) {
            poseStack.mulPose(Axis.XP.rotation(bone.getRotX()));
        }
    }
}
