// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 16x16x16 block states with a palette of every state ever stored, so the palette may still name
 * a state that is gone.
 */
public class LevelChunkSection {
    private BlockState[] states;
    private final Set<BlockState> palette = new HashSet<>(Set.of(Blocks.AIR.defaultBlockState()));

    public BlockState getBlockState(int x, int y, int z) {
        return states == null ? Blocks.AIR.defaultBlockState() : states[(y << 8) | (z << 4) | x];
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        if (states == null) {
            states = new BlockState[4096];
            Arrays.fill(states, Blocks.AIR.defaultBlockState());
        }
        states[(y << 8) | (z << 4) | x] = state;
        palette.add(state);
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        return palette.stream().anyMatch(predicate);
    }
}
