// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor WOOD = new MapColor();

    private MapColor() {
    }
}
