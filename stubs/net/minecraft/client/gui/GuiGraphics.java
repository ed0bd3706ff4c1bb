// Stand-in for the Minecraft host API (not the real game): written from the Valmera mod's calls; see README.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the GUI for one frame. Shapes, textures and items draw nothing; the text drawn is kept, in order and
 * at its on-screen position (after the pose transform), unless it falls wholly outside the scissor area.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissorStack = new ArrayDeque<>();
    private final List<DrawnText> drawnTexts = new ArrayList<>();

    /** A piece of text drawn, with its on-screen position; tooltip tells a tooltip from text on the screen. */
    public record DrawnText(String text, int x, int y, int color, boolean tooltip) {
        @Override
        public String toString() {
            return tooltip ? "[tooltip] " + text : text;
        }
    }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Does nothing in this stub, since nothing is batched; in Minecraft, flush draws out the
     * geometry buffered so far before later drawing goes on.
     */
    public void flush() {
    }

    /** The text drawn so far in this frame. */
    public List<DrawnText> drawnTexts() {
        return List.copyOf(drawnTexts);
    }

    // ---- shapes and textures: nothing is drawn

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, int width, int height, float uOffset, float vOffset,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
    }

    // ---- scissor: the area outside is not drawn

    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        int[] box = transformed(minX, minY, maxX, maxY);
        int[] outer = scissorStack.peekLast();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissorStack.addLast(box);
    }

    public void disableScissor() {
        if (scissorStack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorStack.removeLast();
    }

    // ---- text

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        record(text, x, y, font.width(text), font.lineHeight, color, false);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, plainText(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centerX, int y, int color) {
        drawCenteredString(font, plainText(text), centerX, y, color);
    }

    /** A tooltip box next to the mouse position. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, font.split(text, Math.max(guiWidth() / 2, 200)), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // Each tooltip line lands 12 pixels right of and 12 above the mouse, stepping down a fixed
        // 10 pixels per line, even near a screen edge; Minecraft's own tooltip placement moves the
        // box back inside the screen when it would run past an edge, so recorded positions there
        // can differ.
        int y = mouseY - 12;
        for (FormattedCharSequence line : lines) {
            String text = plainText(line);
            record(text, mouseX + 12, y, font.width(text), font.lineHeight, 0xFFFFFF, true);
            y += 10;
        }
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<FormattedCharSequence> split = new ArrayList<>();
        for (Component line : lines) {
            split.add(FormattedCharSequence.forward(line.getString()));
        }
        renderTooltip(font, split, mouseX, mouseY);
    }

    /** The plain text of a formatted sequence. */
    public static String plainText(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    private void record(String text, int x, int y, int width, int height, int color, boolean tooltip) {
        if (text.isBlank()) {
            return;
        }
        int[] box = transformed(x, y, x + width, y + height);
        int[] scissor = scissorStack.peekLast();
        if (!tooltip && scissor != null
                && (box[2] <= scissor[0] || box[0] >= scissor[2] || box[3] <= scissor[1] || box[1] >= scissor[3])) {
            return;
        }
        drawnTexts.add(new DrawnText(text, box[0], box[1], color, tooltip));
    }

    // The box's corners through the current pose, as min/max screen coordinates.
    private int[] transformed(int minX, int minY, int maxX, int maxY) {
        Vector3f a = pose.last().pose().transformPosition(minX, minY, 0.0F, new Vector3f());
        Vector3f b = pose.last().pose().transformPosition(maxX, maxY, 0.0F, new Vector3f());
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }
}
