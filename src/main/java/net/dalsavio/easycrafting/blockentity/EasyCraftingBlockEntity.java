/*
 * Holds the table's item slots in a fixed-size list and exposes them through Container. It saves
 * and loads them through ContainerHelper, and as MenuProvider it builds an EasyCraftingMenu over
 * itself, so the menu and the block share the same stacks. removeItem, setItem and clearContent
 * call setChanged; removeItemNoUpdate does not.
 */
package net.dalsavio.easycrafting.blockentity;

import net.dalsavio.easycrafting.ModRegistry;
import net.dalsavio.easycrafting.menu.EasyCraftingMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The table's own inventory of EasyCraftingMenu.BLOCK_SLOT_COUNT slots, saved and loaded with the
 * block entity, and the provider of its menu.
 */
public class EasyCraftingBlockEntity extends BlockEntity implements Container, MenuProvider {
    /**
     * The size is fixed at EasyCraftingMenu.BLOCK_SLOT_COUNT, and a slot outside 0 to
     * BLOCK_SLOT_COUNT - 1 throws from get or set.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(EasyCraftingMenu.BLOCK_SLOT_COUNT, ItemStack.EMPTY);

    public EasyCraftingBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.blockEntity(), pos, state);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        // True only when every slot is empty; a single stack anywhere makes it false.
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Splits off at most amount from the slot; setChanged runs only when something came out,
        // so an empty slot or an amount of 0 leaves the block unmarked.
        ItemStack removed = ContainerHelper.removeItem(items, slot, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Takes the whole stack and leaves the slot empty, without marking the block changed.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // NonNullList.clear refills every slot with ItemStack.EMPTY and keeps the size, so slot
        // indices stay valid.
        items.clear();
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        // ResourcesTest finds this literal key in the sources and checks that en_us.json names it.
        return Component.translatable("container.easycrafting.easy_crafting_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new EasyCraftingMenu(containerId, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        ContainerHelper.saveAllItems(tag, items, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Slots are emptied first, so any slot the saved tag does not mention ends empty instead
        // of keeping its old stack.
        items.clear();
        ContainerHelper.loadAllItems(tag, items, registries);
    }
}
