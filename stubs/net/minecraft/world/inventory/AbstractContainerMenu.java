// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Menu has no type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void removed(Player player) {
    }

    /**
     * Sends changed slots to the client. The stand-in's client draws no slots, so nothing is sent.
     */
    public void broadcastChanges() {
    }

    /**
     * True while the block is still there and the player within reach of it.
     */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block) && player.canInteractWithBlock(pos, 4.0), true);
    }

    /**
     * Moves the stack into slots start (inclusive) to end (exclusive), last slot first when
     * reverse: first onto stacks of the same item, then into the first empty slot. True when any
     * of it moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
            Slot slot = slots.get(reverse ? end - 1 - step : start + step);
            ItemStack target = slot.getItem();
            if (target.isEmpty() || !ItemStack.isSameItemSameComponents(stack, target)) continue;
            int count = Math.min(target.getMaxStackSize() - target.getCount(), stack.getCount());
            if (count <= 0) continue;
            target.grow(count);
            stack.shrink(count);
            slot.setChanged();
            moved = true;
        }
        for (int step = 0; step < end - start && !stack.isEmpty(); step++) {
            Slot slot = slots.get(reverse ? end - 1 - step : start + step);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.set(stack.split(stack.getMaxStackSize()));
            moved = true;
            break;
        }
        return moved;
    }
}
