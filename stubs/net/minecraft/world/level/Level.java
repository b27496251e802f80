// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Chunks of 24 sections, 16 blocks high each, from y = -64. A server level sends every block it
 * sets to the client levels that view it.
 */
public class Level {
    private static final int MIN_SECTION = -4;
    private static final int SECTION_COUNT = 24;
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };
    public final boolean isClientSide;
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final List<Level> clientViews = new ArrayList<>();
    private long gameTime;

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public int getSectionsCount() {
        return SECTION_COUNT;
    }

    public int getSectionIndex(int y) {
        return (y >> 4) - MIN_SECTION;
    }

    public int getSectionYFromSectionIndex(int sectionIndex) {
        return sectionIndex + MIN_SECTION;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        return chunk == null ? null : chunk.getBlockEntity(pos);
    }

    /**
     * Sets the block, loading its chunk; the block's own block entity replaces any old one.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4).setBlockState(pos, state);
        for (Level view : clientViews) view.setBlockAndUpdate(pos, state);
        return true;
    }

    /**
     * A client level that from now on receives this level's block changes.
     */
    public void addClientView(Level clientLevel) {
        clientViews.add(clientLevel);
    }
}
