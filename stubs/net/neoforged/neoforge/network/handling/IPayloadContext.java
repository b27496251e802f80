// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.neoforged.neoforge.network.handling;

/**
 * What a payload handler may ask about the packet it handles; the mod's handler asks nothing.
 */
public interface IPayloadContext {
}
