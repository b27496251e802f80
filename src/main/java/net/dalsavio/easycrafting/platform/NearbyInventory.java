/*
 * Describes an item source as numbered slots that can be read, extracted from, and restored
 * through a captured callback.
 */
package net.dalsavio.easycrafting.platform;

import net.minecraft.world.item.ItemStack;

public interface NearbyInventory {
	Object identity();

	default ItemStack hostStack() {
		return ItemStack.EMPTY;
	}

	int slots();

	ItemStack availableStack(int slot);

	ItemStack extract(int slot, int count);

	Runnable captureRestorePoint();
}
