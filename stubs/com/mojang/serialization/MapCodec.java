// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package com.mojang.serialization;

/**
 * A block's codec. No job of the stand-in reads or writes blocks through codecs, so it holds nothing.
 */
public final class MapCodec<A> {
}
