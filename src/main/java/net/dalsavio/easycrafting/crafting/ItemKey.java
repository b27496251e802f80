/*
 * Identifies items by type alone: of drops a stack's count and components, stack builds a fresh
 * stack of that item, and debugName returns its registry id.
 */
package net.dalsavio.easycrafting.crafting;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemKey(Item item) {
    public static ItemKey of(ItemStack stack) {
        return new ItemKey(stack.getItem());
    }

    public ItemStack stack(int count) {
        return new ItemStack(item, count);
    }

    public String debugName() {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }
}
