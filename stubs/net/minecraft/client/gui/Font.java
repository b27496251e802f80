// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client.gui;

/**
 * The stand-in draws no glyphs, so its font holds nothing.
 */
public class Font {
}
