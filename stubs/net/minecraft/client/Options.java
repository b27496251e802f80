// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
}
