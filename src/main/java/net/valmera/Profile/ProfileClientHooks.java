/*
 * Client-side input and HUD glue for the player profile, stamina leap and scanner. Each client
 * tick advances the stamina, scanner and NPC dialog client states, then handles keys. It toggles
 * the profile screen and counts how long the stamina key is held while standing still. When that
 * key is released it sends a stamina ability packet. While a scanner item is in either hand, it
 * sends a scan request every sixth tick. Each GUI render draws the leap charge bar, the stamina
 * bar, the scanner panel and the NPC dialog, reading the hold counter and the previous-tick key
 * state that the tick handler writes.
 */
package net.valmera.Profile;

import com.mojang.blaze3d.platform.InputConstants;

import net.valmera.ModItems;
import net.valmera.client.profile.PlayerProfileInfoScreen;
import net.valmera.client.profile.StaminaClientState;
import net.valmera.network.packet.profile.UseStaminaAbilityPacket;
import net.valmera.network.packet.scanner.ScannerScanRequestPacket;
import net.valmera.npc.NpcDialogClientState;
import net.valmera.profile.RpgGuiTheme;
import net.valmera.scanner.ScannerClientState;
import net.valmera.scanner.ScannerTargetData;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import org.lwjgl.glfw.GLFW;

public class ProfileClientHooks {
    /**
     * Charge thresholds in client ticks: 40 ticks reaches stage one and 80 ticks reaches stage
     * two, which also caps the charge bar.
     */
    private static final int CHARGED_LEAP_STAGE_ONE_TICKS = 40;
    private static final int CHARGED_LEAP_STAGE_TWO_TICKS = 80;
    private static final int HUD_LEFT_OFFSET = 10;
    private static final int HUD_TOP_OFFSET = 20;
    /**
     * The bar textures are 102x10 source images drawn at 204x20, so every bar is scaled by two in
     * each direction.
     */
    private static final int HUD_BAR_SOURCE_WIDTH = 102;
    private static final int HUD_BAR_SOURCE_HEIGHT = 10;
    private static final int HUD_BAR_WIDTH = 204;
    private static final int HUD_BAR_HEIGHT = 20;
    private static final int HUD_BAR_GAP = 10;
    private static final int LEAP_CHARGE_BAR_WIDTH = 204;
    private static final int LEAP_CHARGE_BAR_BOTTOM_MARGIN = 78;
    private static final int SCANNER_PANEL_WIDTH = 196;
    private static final int SCANNER_PANEL_PADDING = 10;
    private static final int SCANNER_LINE_HEIGHT = 11;

    private static final ResourceLocation STRENGTH_BAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/strength_barr.png");
    private static final ResourceLocation DASH_BAR_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/dashbarr.png");
    private static final ResourceLocation DASH_BAR_BORDER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/bord_barr.png");
    private static final ResourceLocation STRENGTH_BAR_BORDER_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("valmera", "textures/gui/bord_barr_prata.png");

    private static final String CATEGORY = "key.categories.valmera";

    private static final KeyMapping ABILITY_PRIMARY = new KeyMapping("key.themod.ability_primary", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);
    private static final KeyMapping ABILITY_SECONDARY = new KeyMapping("key.themod.ability_secondary", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
    private static final KeyMapping OPEN_PROFILE = new KeyMapping("key.themod.open_profile", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);
    private static final KeyMapping STAMINA_ACTION = new KeyMapping("key.themod.stamina_action", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    /**
     * Key state from the previous tick, used to detect the release edge and to gate the charge bar
     * and particles.
     */
    private boolean staminaActionWasDown;
    /**
     * Consecutive ticks the stamina key has been held while standing still; it returns to zero on
     * movement, an open screen or release.
     */
    private int staminaActionHoldTicks;
    /**
     * Countdown of ticks left before the next scan request may be sent.
     */
    private int scannerRequestTicks;
    /**
     * Last seen scanner target visibility, changed only when visibility flips.
     */
    private boolean scannerOverlayVisible;

    /**
     * Registers all four mappings with the event so they can receive input.
     */
    public void registerKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_PROFILE);
        event.register(ABILITY_PRIMARY);
        event.register(ABILITY_SECONDARY);
        event.register(STAMINA_ACTION);
    }

    public void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // These state ticks run before the player and level check, so they keep advancing when no
        // world is loaded.
        StaminaClientState.tick();
        ScannerClientState.tick();
        NpcDialogClientState.tick();

        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        // Drains every click queued this tick, and each click toggles once. With no screen open it
        // opens the profile screen, and with the profile screen showing it closes it. Clicks while
        // any other screen is open are ignored.
        while (OPEN_PROFILE.consumeClick()) {
            if (minecraft.screen == null) {
                minecraft.setScreen(new PlayerProfileInfoScreen());
            } else if (minecraft.screen instanceof PlayerProfileInfoScreen) {
                minecraft.setScreen(null);
            }
        }

        // Ability keys are drained without effect.
        while (ABILITY_PRIMARY.consumeClick()) {
        }

        while (ABILITY_SECONDARY.consumeClick()) {
        }

        boolean staminaActionDown = STAMINA_ACTION.isDown();
        // A hold only accumulates while the player stands still with no screen open; any movement
        // resets it. For example, 50 still ticks followed by one step leaves the count at 0.
        if (staminaActionDown) {
            if (canChargeLeap(minecraft)) {
                staminaActionHoldTicks++;
                spawnLeapChargeParticles(minecraft, staminaActionHoldTicks);
            } else {
                staminaActionHoldTicks = 0;
            }
        }

        // Fires once on the down-to-up transition and passes the count before resetting it. A
        // release after moving still calls triggerStaminaAction with 0, which can take the sprint
        // path.
        if (!staminaActionDown && staminaActionWasDown) {
            triggerStaminaAction(minecraft, staminaActionHoldTicks);
            staminaActionHoldTicks = 0;
        }
        // Must come after the release check, or the down-to-up edge would never be seen.
        staminaActionWasDown = staminaActionDown;

        tickScanner(minecraft);
        tickScannerSounds();
    }

    public void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.options.hideGui) {
            return;
        }

        if (shouldRenderLeapCharge(minecraft)) {
            drawLeapChargeBar(event);
        }

        // The stamina bar sits at (10, 20); each drawn bar moves y down by 30 (20 of height plus a
        // 10 gap).
        int x = HUD_LEFT_OFFSET;
        int y = HUD_TOP_OFFSET;

        if (StaminaClientState.shouldRenderStamina()) {
            drawBar(event, x, y, StaminaClientState.maxStamina(), StaminaClientState.currentStamina(), DASH_BAR_TEXTURE, DASH_BAR_BORDER_TEXTURE);
            y += HUD_BAR_HEIGHT + HUD_BAR_GAP;
        }

        if (ScannerClientState.hasTarget()) {
            drawScannerOverlay(event, minecraft, ScannerClientState.currentTarget());
        }

        NpcDialogClientState.render(event.getGuiGraphics(), minecraft.font);
    }


    /**
     * Draws a horizontal value bar with a centred "current/max" label. The fill texture is cropped
     * rather than squashed to show progress.
     */
    private void drawBar(RenderGuiEvent.Post event, int x, int y, int maxValue, int currentValue, ResourceLocation fillTexture, ResourceLocation borderTexture) {
        Minecraft minecraft = Minecraft.getInstance();
        // Guards against division by zero; the label still shows the raw max. For example, 3 over
        // 0 prints "3/0" with a full bar.
        int safeMax = Math.max(1, maxValue);
        double progress = Mth.clamp((double) currentValue / (double) safeMax, 0.0D, 1.0D);
        // Source and screen widths are scaled separately. At 30 of 120, progress is 0.25, so the
        // source is round(25.5)=26 pixels and the drawn width is 51.
        int sourceFillWidth = Mth.clamp((int) Math.round(progress * HUD_BAR_SOURCE_WIDTH), 0, HUD_BAR_SOURCE_WIDTH);
        int drawFillWidth = Mth.clamp((int) Math.round(progress * HUD_BAR_WIDTH), 0, HUD_BAR_WIDTH);

        // Layering depends on this order: the dark background first, then the fill, then the
        // border on top.
        event.getGuiGraphics().fill(x, y, x + HUD_BAR_WIDTH, y + HUD_BAR_HEIGHT, 0xFF120C08);
        if (drawFillWidth > 0 && sourceFillWidth > 0) {
            // Takes the left sourceFillWidth x 10 region of the 102x10 texture and stretches it
            // into drawFillWidth x 20.
            event.getGuiGraphics().blit(fillTexture,
                    x, y,
                    drawFillWidth, HUD_BAR_HEIGHT,
                    0.0F, 0.0F,
                    sourceFillWidth, HUD_BAR_SOURCE_HEIGHT,
                    HUD_BAR_SOURCE_WIDTH, HUD_BAR_SOURCE_HEIGHT);
        }
        event.getGuiGraphics().blit(borderTexture,
                x, y,
                HUD_BAR_WIDTH, HUD_BAR_HEIGHT,
                0.0F, 0.0F,
                HUD_BAR_SOURCE_WIDTH, HUD_BAR_SOURCE_HEIGHT,
                HUD_BAR_SOURCE_WIDTH, HUD_BAR_SOURCE_HEIGHT);

        String valueText = currentValue + "/" + maxValue;
        int textWidth = minecraft.font.width(valueText);
        // Centres the text; the clamp keeps text wider than the bar from starting left of it.
        int textX = x + Math.max(0, (HUD_BAR_WIDTH - textWidth) / 2);
        int textY = y + Math.max(0, 6);
        event.getGuiGraphics().drawString(minecraft.font, Component.literal(valueText), textX, textY, 0xFFFFFFFF);
    }

    /**
     * Draws the leap charge bar centred horizontally, 78 pixels above the bottom of the scaled
     * screen, filling over 80 ticks. For example, 60 ticks gives progress 0.75, a 77-pixel source
     * and a 153-pixel drawn fill.
     */
    private void drawLeapChargeBar(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();
        int x = (screenWidth - LEAP_CHARGE_BAR_WIDTH) / 2;
        int y = screenHeight - LEAP_CHARGE_BAR_BOTTOM_MARGIN;
        int holdTicks = Math.min(staminaActionHoldTicks, CHARGED_LEAP_STAGE_TWO_TICKS);
        double progress = Mth.clamp(holdTicks / (double) CHARGED_LEAP_STAGE_TWO_TICKS, 0.0D, 1.0D);
        int sourceFillWidth = Mth.clamp((int) Math.round(progress * HUD_BAR_SOURCE_WIDTH), 0, HUD_BAR_SOURCE_WIDTH);
        int drawFillWidth = Mth.clamp((int) Math.round(progress * LEAP_CHARGE_BAR_WIDTH), 0, LEAP_CHARGE_BAR_WIDTH);

        event.getGuiGraphics().fill(x, y, x + LEAP_CHARGE_BAR_WIDTH, y + HUD_BAR_HEIGHT, 0xFF120C08);
        if (drawFillWidth > 0 && sourceFillWidth > 0) {
            event.getGuiGraphics().blit(STRENGTH_BAR_TEXTURE,
                    x, y,
                    drawFillWidth, HUD_BAR_HEIGHT,
                    0.0F, 0.0F,
                    sourceFillWidth, HUD_BAR_SOURCE_HEIGHT,
                    HUD_BAR_SOURCE_WIDTH, HUD_BAR_SOURCE_HEIGHT);
        }
        event.getGuiGraphics().blit(STRENGTH_BAR_BORDER_TEXTURE,
                x, y,
                LEAP_CHARGE_BAR_WIDTH, HUD_BAR_HEIGHT,
                0.0F, 0.0F,
                HUD_BAR_SOURCE_WIDTH, HUD_BAR_SOURCE_HEIGHT,
                HUD_BAR_SOURCE_WIDTH, HUD_BAR_SOURCE_HEIGHT);

        // The label is empty below 40 ticks, "I" from 40 to 79 and "II" from 80 on.
        String label = holdTicks >= CHARGED_LEAP_STAGE_TWO_TICKS ? "II" : holdTicks >= CHARGED_LEAP_STAGE_ONE_TICKS ? "I" : "";
        if (!label.isEmpty()) {
            int textWidth = minecraft.font.width(label);
            int textX = x + Math.max(0, (LEAP_CHARGE_BAR_WIDTH - textWidth) / 2);
            int textY = y + Math.max(0, 6);
            event.getGuiGraphics().drawString(minecraft.font, Component.literal(label), textX, textY, 0xFFFFFFFF);
        }
    }

    /**
     * Adds a rotating ring of cloud particles at the player's feet while charging. Nothing appears
     * below stage one.
     */
    private void spawnLeapChargeParticles(Minecraft minecraft, int holdTicks) {
        if (minecraft.level == null || minecraft.player == null || !shouldRenderLeapCharge(minecraft)) {
            return;
        }

        int chargeLevel = holdTicks >= CHARGED_LEAP_STAGE_TWO_TICKS ? 2 : holdTicks >= CHARGED_LEAP_STAGE_ONE_TICKS ? 1 : 0;
        if (chargeLevel <= 0) {
            return;
        }

        // Two particles per tick at stage one, four at stage two, on a circle of radius 0.21 or
        // 0.24 placed 0.05 above the feet.
        int particleCount = chargeLevel == 2 ? 4 : 2;
        LocalPlayer player = minecraft.player;
        for (int i = 0; i < particleCount; i++) {
            // The angle advances 0.45 radians per game tick, so the ring spins. Each particle is
            // offset by i times (0.45 + π/3).
            double angle = (minecraft.level.getGameTime() + i) * 0.45D + (i * (Math.PI / 3.0D));
            double radius = 0.18D + (chargeLevel * 0.03D);
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            double y = player.getY() + 0.05D;
            // The velocity points outward along the same angle at 0.01, with a 0.01 upward drift.
            minecraft.level.addParticle(
                    ParticleTypes.CLOUD,
                    x,
                    y,
                    z,
                    Mth.cos((float) angle) * 0.01D,
                    0.01D,
                    Mth.sin((float) angle) * 0.01D
            );
        }
    }

    /**
     * Chooses the ability on release. It does nothing while a screen is open or when there is no
     * player or connection.
     */
    private void triggerStaminaAction(Minecraft minecraft, int holdTicks) {
        if (minecraft.screen != null || minecraft.player == null || minecraft.getConnection() == null) {
            return;
        }

        LocalPlayer player = minecraft.player;
        // Standing still means no movement key is held and the horizontal speed is below 0.05, the
        // same test used while charging.
        boolean standingStill = !minecraft.options.keyUp.isDown()
                && !minecraft.options.keyDown.isDown()
                && !minecraft.options.keyLeft.isDown()
                && !minecraft.options.keyRight.isDown()
                && player.getDeltaMovement().horizontalDistance() < 0.05D;

        if (standingStill) {
            // Holds under 40 ticks send nothing. Otherwise the packet carries 1 and the snapped
            // charge of 40 or 80.
            int leapCharge = normalizeLeapCharge(holdTicks);
            if (leapCharge <= 0) {
                return;
            }
            minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new UseStaminaAbilityPacket(1, leapCharge)));
            return;
        }

        // When moving, a packet with 0 and 0 is sent only while sprinting at a horizontal speed of
        // at least 0.08; slower movement sends nothing.
        if (player.isSprinting() && player.getDeltaMovement().horizontalDistance() >= 0.08D) {
            minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new UseStaminaAbilityPacket(0, 0)));
        }
    }

    /**
     * Snaps a hold to a stage value, for example 39 to 0, 65 to 40 and 120 to 80.
     */
    private int normalizeLeapCharge(int holdTicks) {
        if (holdTicks < CHARGED_LEAP_STAGE_ONE_TICKS) {
            return 0;
        }
        if (holdTicks >= CHARGED_LEAP_STAGE_TWO_TICKS) {
            return CHARGED_LEAP_STAGE_TWO_TICKS;
        }
        return CHARGED_LEAP_STAGE_ONE_TICKS;
    }

    /**
     * Adds to the standing-still test the requirement that the key was down last tick with a
     * positive count. During render these reflect the most recent tick.
     */
    private boolean shouldRenderLeapCharge(Minecraft minecraft) {
        if (!staminaActionWasDown || staminaActionHoldTicks <= 0 || minecraft.player == null || minecraft.screen != null) {
            return false;
        }

        LocalPlayer player = minecraft.player;
        return !minecraft.options.keyUp.isDown()
                && !minecraft.options.keyDown.isDown()
                && !minecraft.options.keyLeft.isDown()
                && !minecraft.options.keyRight.isDown()
                && player.getDeltaMovement().horizontalDistance() < 0.05D;
    }

    /**
     * Gate for accumulating hold ticks: a player must exist, no screen may be open, and the player
     * must be standing still.
     */
    private boolean canChargeLeap(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.screen != null) {
            return false;
        }

        LocalPlayer player = minecraft.player;
        return !minecraft.options.keyUp.isDown()
                && !minecraft.options.keyDown.isDown()
                && !minecraft.options.keyLeft.isDown()
                && !minecraft.options.keyRight.isDown()
                && player.getDeltaMovement().horizontalDistance() < 0.05D;
    }

    private void tickScanner(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.getConnection() == null) {
            return;
        }

        // The scanner counts from either hand.
        boolean holdingScanner = minecraft.player.getMainHandItem().is(ModItems.SCANNER.get())
                || minecraft.player.getOffhandItem().is(ModItems.SCANNER.get());
        if (!holdingScanner) {
            // Resetting here means a request goes out on the first tick the scanner is picked up
            // again.
            scannerRequestTicks = 0;
            return;
        }

        if (scannerRequestTicks > 0) {
            scannerRequestTicks--;
            return;
        }

        // After a send, the next five ticks only count down, so requests go out on every sixth
        // tick while the scanner is held.
        scannerRequestTicks = 5;
        minecraft.getConnection().getConnection().send(new ServerboundCustomPayloadPacket(new ScannerScanRequestPacket()));
    }

    /**
     * Records target visibility only when it changes between ticks.
     */
    private void tickScannerSounds() {
        boolean visible = ScannerClientState.hasTarget();
        if (visible == scannerOverlayVisible) {
            return;
        }

        scannerOverlayVisible = visible;
    }

    /**
     * Lays out the target panel to fit small screens. For example, a 427x240 screen with detailed
     * stats gives a 196x132 panel at x 14, and y is max(8, min(100, 54)) = 54.
     */
    private void drawScannerOverlay(RenderGuiEvent.Post event, Minecraft minecraft, ScannerTargetData data) {
        int screenWidth = minecraft.getWindow().getGuiScaledWidth();
        int screenHeight = minecraft.getWindow().getGuiScaledHeight();

        int panelWidth = Math.max(1, Math.min(SCANNER_PANEL_WIDTH, screenWidth - 28));
        int contentWidth = Math.max(1, panelWidth - (SCANNER_PANEL_PADDING * 2));
        int titleHeight = 18;
        int lineHeight = 11;
        int requestedHeight = data.showDetailedStats() ? 132 : 54;
        // The height is 132 with detailed stats or 54 without, capped at the screen height minus
        // 16.
        int panelHeight = Math.max(1, Math.min(requestedHeight, screenHeight - 16));
        int panelX = Math.max(4, Math.min(16 - 2, screenWidth - panelWidth - 4));
        // The panel is centred vertically and kept 8 from the bottom; when the screen is too
        // short, the top margin of 8 takes precedence.
        int panelY = Math.max(8, Math.min(screenHeight - panelHeight - 8, screenHeight / 2 - panelHeight / 2));
        int contentX = panelX + SCANNER_PANEL_PADDING;
        int y = panelY + SCANNER_PANEL_PADDING;

        RpgGuiTheme.drawPanel(event.getGuiGraphics(), panelX, panelY, panelWidth, panelHeight);
        RpgGuiTheme.drawSectionTitle(event.getGuiGraphics(), minecraft.font, data.name(), contentX, y, contentWidth);
        y += titleHeight;

        if (data.showDetailedStats()) {
            // The rank line appears only for a non-blank rank and adds 13 pixels.
            if (!data.rank().isBlank()) {
                event.getGuiGraphics().drawString(minecraft.font, Component.literal("Rank: " + data.rank() + "  LVL: " + data.level()), contentX, y, 0xFFFFD27A);
                y += lineHeight + 2;
            }

            drawScannerLine(event, minecraft, "Forca", data.strength(), contentX, y); y += lineHeight;
            drawScannerLine(event, minecraft, "Destreza", data.dexterity(), contentX, y); y += lineHeight;
            drawScannerLine(event, minecraft, "Saude", data.health(), contentX, y); y += lineHeight;
            drawScannerLine(event, minecraft, "Defesa", data.defense(), contentX, y); y += lineHeight;
            drawScannerLine(event, minecraft, "Estamina", data.stamina(), contentX, y); y += lineHeight;
            drawScannerLine(event, minecraft, "Inteligencia", data.intelligence(), contentX, y); y += lineHeight + 2;
        }

        // Always drawn; without detailed stats it sits directly under the title.
        event.getGuiGraphics().drawString(minecraft.font, Component.literal("HP: " + data.currentHealth() + "/" + data.maxHealth()), contentX, y, 0xFFEF8E8E);
    }

    /**
     * Draws one "label: value" line in the panel's light text colour.
     */
    private void drawScannerLine(RenderGuiEvent.Post event, Minecraft minecraft, String label, int value, int x, int y) {
        event.getGuiGraphics().drawString(minecraft.font, Component.literal(label + ": " + value), x, y, 0xFFF3F0E7);
    }
}
