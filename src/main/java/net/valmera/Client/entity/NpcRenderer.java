/*
 * Renders NPCs as player-shaped figures whose pose, armor, skin and labels follow state read from
 * the entity. render lowers the figure for the "sit" pose mode, and the nested model then bends
 * legs and arms into a seated shape, or sets the crouch flag for "sneak". getTextureLocation turns
 * the entity's texture string into a bundled resource, a downloaded and disk-cached image, or the
 * default skin. renderNameTag stacks up to three labels: a quest marker, the profession and the
 * custom name.
 */
package net.valmera.Client.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import net.valmera.entity.NpcEntity;
import net.valmera.npc.NpcService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.texture.HttpTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class NpcRenderer extends LivingEntityRenderer<NpcEntity, PlayerModel<NpcEntity>> {
    /**
     * Fallback skin for a blank or unusable texture string, also handed to HttpTexture as its
     * default image.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/npc.png");

    public NpcRenderer(EntityRendererProvider.Context context) {
        // Passing false selects the wide-armed player layout; the shadow radius is 0.5 blocks.
        super(context, new NpcPlayerModel(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        this.addLayer(new HumanoidArmorLayer<>(this, new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidArmorModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()) {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, NpcEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
                // When the entity asks to hide its armor, the whole layer is skipped, so equipped
                // armor is not drawn.
                if (!entity.hideArmor()) {
                    super.render(poseStack, buffer, packedLight, entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch);
                }
            }
        });
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public void render(NpcEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The seated drop of 0.48 blocks happens inside its own push and pop, so the caller's pose
        // stack comes back unchanged.
        poseStack.pushPose();
        if ("sit".equals(entity.poseMode())) poseStack.translate(0.0D, -0.48D, 0.0D);
        super.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }

    private static final class NpcPlayerModel extends PlayerModel<NpcEntity> {
        private NpcPlayerModel(ModelPart root) { super(root, false); }

        @Override
        public void setupAnim(NpcEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            String pose = entity.poseMode();
            // The flag must be set before the parent's setupAnim, which reads it to build the
            // sneaking pose; any other mode clears it.
            this.crouching = "sneak".equals(pose);
            super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            if (!"sit".equals(pose)) return;

            this.crouching = false;
            // In radians: the torso stays upright, and each leg pitches about 81 degrees forward,
            // turns 18 degrees outward and rolls 4.5 degrees, mirrored between sides.
            this.body.xRot = 0.0f;
            this.rightLeg.xRot = -1.41371669f;
            this.rightLeg.yRot = 0.31415927f;
            this.rightLeg.zRot = 0.07853982f;
            this.leftLeg.xRot = -1.41371669f;
            this.leftLeg.yRot = -0.31415927f;
            this.leftLeg.zRot = -0.07853982f;

            // Keeps 55 percent of the parent's arm swing, so a 0.4 radian swing becomes 0.22.
            this.rightArm.xRot *= 0.55f;
            this.leftArm.xRot *= 0.55f;

            // The parent copied limb angles onto the overlay parts before the seated changes, so
            // without copying again the jacket, sleeves and pants would keep the unseated pose.
            this.hat.copyFrom(this.head);
            this.jacket.copyFrom(this.body);
            this.leftPants.copyFrom(this.leftLeg);
            this.rightPants.copyFrom(this.rightLeg);
            this.leftSleeve.copyFrom(this.leftArm);
            this.rightSleeve.copyFrom(this.rightArm);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(NpcEntity entity) {
        String textureUrl = entity.textureUrl();
        // Resolution order: blank gives the default, then an existing resource, then an http(s)
        // download; any other string gives the default.
        if (textureUrl == null || textureUrl.isBlank()) return TEXTURE;

        textureUrl = textureUrl.trim();
        ResourceLocation localTexture = localTexture(textureUrl);
        if (localTexture != null) return localTexture;
        if (!isHttpUrl(textureUrl)) return TEXTURE;

        // The id comes from the URL's string hash in hex, so a hash of 0x1a2b gives
        // valmera:textures/entity/npc/1a2b.png and repeated calls reuse one id.
        ResourceLocation textureId = ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/npc/" + Integer.toHexString(textureUrl.hashCode()) + ".png");
        Minecraft minecraft = Minecraft.getInstance();
        // The download is registered only when nothing is stored under that id yet; later frames
        // just return the id.
        if (minecraft.getTextureManager().getTexture(textureId, null) == null) {
            File cacheDir = new File(minecraft.gameDirectory, "npc_textures");
            if (!cacheDir.exists()) cacheDir.mkdirs();
            // The image is cached under npc_textures in the game directory with the same hex file
            // name.
            File cachedFile = new File(cacheDir, Integer.toHexString(textureUrl.hashCode()) + ".png");
            minecraft.getTextureManager().register(textureId, new HttpTexture(cachedFile, textureUrl, TEXTURE, false, null));
        }
        return textureId;
    }

    @Override
    protected boolean shouldShowName(NpcEntity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return false;
        // A visible custom name shows within 10 blocks (100 is the squared distance); otherwise
        // labels appear only while the crosshair is on this NPC.
        return entity.isCustomNameVisible() ? minecraft.player.distanceToSqr(entity) <= 100.0D : minecraft.crosshairPickEntity == entity;
    }

    @Override
    protected void renderNameTag(NpcEntity entity, Component component, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
        // The marker is drawn before the visibility check, so an NPC with quests shows "!" 0.85
        // blocks up even when its other labels are hidden.
        if (!entity.quests().isEmpty()) {
            poseStack.pushPose();
            poseStack.translate(0.0D, 0.85D, 0.0D);
            super.renderNameTag(entity, Component.literal("!"), poseStack, buffer, packedLight, partialTick);
            poseStack.popPose();
        }
        if (!shouldShowName(entity)) return;

        String profession = NpcService.displayProfession(entity);
        // The profession sits at 0.32 blocks and the custom name at 0.08; each offset is pushed
        // and popped so they do not add up.
        poseStack.pushPose();
        poseStack.translate(0.0D, 0.32D, 0.0D);
        super.renderNameTag(entity, Component.literal(profession), poseStack, buffer, packedLight, partialTick);
        poseStack.popPose();

        if (entity.getCustomName() == null) return;
        poseStack.pushPose();
        poseStack.translate(0.0D, 0.08D, 0.0D);
        super.renderNameTag(entity, component, poseStack, buffer, packedLight, partialTick);
        poseStack.popPose();
    }

    @Override
    protected void scale(NpcEntity entity, PoseStack poseStack, float partialTicks) { poseStack.scale(1.0f, 1.0f, 1.0f); }

    private static ResourceLocation localTexture(String textureUrl) {
        ResourceLocation direct = ResourceLocation.tryParse(textureUrl);
        // A string that already names an existing resource is used as it stands.
        if (direct != null && exists(direct)) return direct;
        // Otherwise it is read as a short name: "Guards\Knight.png" becomes guards/knight, looked
        // up as valmera:textures/entity/guards/knight.png.
        String normalized = textureUrl.toLowerCase(Locale.ROOT).replace('\\', '/').replace(".png", "");
        // Strings with a colon, http URLs included, return null here and go on to the URL check.
        if (normalized.contains(":") || !ResourceLocation.isValidPath(normalized)) return null;
        ResourceLocation mod = ResourceLocation.fromNamespaceAndPath("valmera", "textures/entity/" + normalized + ".png");
        return exists(mod) ? mod : null;
    }

    /**
     * True when some loaded resource pack supplies the texture.
     */
    private static boolean exists(ResourceLocation texture) { return Minecraft.getInstance().getResourceManager().getResource(texture).isPresent(); }

    private static boolean isHttpUrl(String value) {
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            // Only an http or https scheme in any letter case, with a host, counts; a string that
            // fails to parse gives false.
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (URISyntaxException ignored) {
            return false;
        }
    }
}
