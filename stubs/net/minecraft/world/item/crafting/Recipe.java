// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T extends RecipeInput> {
    ItemStack assemble(T input, HolderLookup.Provider registries);

    ItemStack getResultItem(HolderLookup.Provider registries);

    NonNullList<Ingredient> getIngredients();

    RecipeType<?> getType();

    default boolean isSpecial() {
        return false;
    }

    /**
     * What stays in the grid after crafting: each input item's crafting remainder, by position.
     */
    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remainders = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int i = 0; i < input.size(); i++) {
            Item item = input.getItem(i).getItem();
            if (item.hasCraftingRemainingItem()) {
                remainders.set(i, new ItemStack(item.getCraftingRemainingItem()));
            }
        }
        return remainders;
    }
}
