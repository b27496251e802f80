// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.core;

public interface HolderLookup {
    /**
     * Access to the registries; the stand-in's registries are the global ones in BuiltInRegistries.
     */
    interface Provider {
    }
}
