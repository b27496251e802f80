// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ChunkSource {
    private final Level level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /**
     * Only a chunk that is already loaded; never loads one.
     */
    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return chunks.get(key(chunkX, chunkZ));
    }

    /**
     * Loads the chunk, as an empty one when it is new.
     */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(key(chunkX, chunkZ), ignored -> new LevelChunk(level));
    }

    private static long key(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }
}
