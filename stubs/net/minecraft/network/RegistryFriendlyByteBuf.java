// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.network;

/**
 * A packet buffer that may name registry entries; the stand-in's registries are global.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
