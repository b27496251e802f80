// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player {
    private static final double BLOCK_INTERACTION_RANGE = 4.5;
    private final Level level;
    private final Inventory inventory = new Inventory(this);
    /**
     * The open menu; null while only the player's own inventory is open.
     */
    @Nullable
    public AbstractContainerMenu containerMenu;
    private double x;
    private double y;
    private double z;
    private boolean shiftKeyDown;

    protected Player(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Within the reach of a hand, plus buffer blocks, of the block's centre.
     */
    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double range = BLOCK_INTERACTION_RANGE + buffer;
        return distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= range * range;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public abstract void closeContainer();
}
