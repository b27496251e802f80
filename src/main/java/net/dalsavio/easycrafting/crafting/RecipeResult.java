/*
 * Immutable pairing of a result item stack with a recipe id string.
 */
package net.dalsavio.easycrafting.crafting;

import net.minecraft.world.item.ItemStack;

public record RecipeResult(ItemStack stack, String recipeId) {
}
