// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Records what is drawn, at screen coordinates, instead of drawing it.
 */
public class GuiGraphics {
    private final List<Call> calls = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    public List<Call> calls() {
        return calls;
    }

    /**
     * Moves the origin of what is drawn next.
     */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        record("blit", x, y, texture + " " + u + "," + v + " " + width + "x" + height);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        record("fill", minX, minY, (maxX - minX) + "x" + (maxY - minY) + " #" + Integer.toHexString(color));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        record("item", x, y, stack.copy());
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() != 1) record("count", x, y, stack.getCount());
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        record("text", x, y, text);
        return x + text.length() * 6;
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        record("tooltip", x, y, stack.getHoverName().getString());
    }

    private void record(String kind, int x, int y, Object subject) {
        calls.add(new Call(kind, x + offsetX, y + offsetY, subject));
    }

    public record Call(String kind, int x, int y, Object subject) {
    }
}
