// Stand-in for Minecraft's GuiGraphicsExtractor: records each draw call with position and content into a frame log.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    private final List<String> log = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();

    // Stand-in only: the recorded lines of this frame, in call order.
    public List<String> lines() {
        return this.log;
    }

    public Matrix3x2fStack pose() {
        return this.pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        record("fill", x0, y0, (x1 - x0) + "x" + (y1 - y0) + " " + hex(color));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        record("gradient", x0, y0, (x1 - x0) + "x" + (y1 - y0) + " " + hex(colorTop) + ".." + hex(colorBottom));
    }

    // Empty text draws nothing, so it is not recorded.
    public void text(Font font, String text, int x, int y, int color) {
        // The color and font arguments are ignored here, while Minecraft draws the text in the
        // given color.
        if (!text.isEmpty()) {
            record("text", x, y, quote(text));
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text.getString(), x, y, color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, Font.plain(text), x, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String plain = text.getString();
        if (!plain.isEmpty()) {
            record("text", x - font.width(plain) / 2, y, quote(plain) + " centered");
        }
    }

    public void item(ItemStack stack, int x, int y) {
        item(stack, x, y, 0);
    }

    // The seed (random model choice) plays no part here; the drawn size is the 16-pixel item under the pose's scale.
    public void item(ItemStack stack, int x, int y, int seed) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        int size = Math.round(16 * this.pose.m00());
        String count = stack.getCount() == 1 ? "" : " x" + stack.getCount();
        record("item", x, y, BuiltInRegistries.ITEM.getKey(stack.getItem()) + count + " size " + size
                + " \"" + stack.getHoverName().getString() + "\"");
    }

    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight, int color) {
        record("blit", x, y, width + "x" + height + " " + texture + ((color >>> 24) < 0xFF ? " faded" : ""));
    }

    public void blitSprite(String pipeline, Identifier sprite, int x, int y, int width, int height) {
        record("sprite", x, y, width + "x" + height + " " + sprite);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
        record("entity", x0, y0, (x1 - x0) + "x" + (y1 - y0) + " " + state.entityType + " scale " + (int) scale);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        // Recorded at call time, whereas Minecraft defers drawing the tooltip until the end of the
        // frame.
        this.log.add("tooltip " + x + "," + y + " " + quote(text.getString()));
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f from = this.pose.transformPosition(x0, y0, new Vector2f());
        Vector2f to = this.pose.transformPosition(x1, y1, new Vector2f());
        // Minecraft intersects a new scissor area with the enclosing one; this stub pushes the
        // area as given, so an inner area can reach past its outer one.
        this.scissors.push(new int[]{(int) from.x, (int) from.y, (int) to.x, (int) to.y});
    }

    public void disableScissor() {
        // On an empty stack poll does nothing here, while Minecraft throws on scissor stack
        // underflow.
        this.scissors.poll();
    }

    // Draws whose anchor falls outside the current scissor area are not seen, so they are not recorded.
    private void record(String kind, int x, int y, String detail) {
        Vector2f at = this.pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(at.x);
        int py = Math.round(at.y);
        int[] clip = this.scissors.peek();
        if (clip != null && (px < clip[0] || px >= clip[2] || py < clip[1] || py >= clip[3])) {
            return;
        }
        this.log.add(kind + " " + px + "," + py + " " + detail);
    }

    private static String quote(String text) {
        return "\"" + text + "\"";
    }

    private static String hex(int color) {
        return String.format("#%08X", color);
    }
}
