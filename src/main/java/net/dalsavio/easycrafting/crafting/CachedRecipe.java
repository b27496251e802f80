/*
 * Holds one recipe in a form ready for planning. It is either a crafting recipe or a stonecutter
 * recipe, stored with its output, its non-empty ingredient list and, for shaped recipes, the full
 * grid with blank cells included. The compact constructor copies every list and the output stack,
 * replaces null with empty values, and clamps the size.
 */
package net.dalsavio.easycrafting.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public record CachedRecipe(String id, CraftingRecipe recipe, StonecutterRecipe stonecuttingRecipe,
                           ItemStack outputHint, List<Ingredient> ingredients,
                           List<Ingredient> gridIngredients, int width, int height,
                           boolean shaped) {
    public CachedRecipe {
        outputHint = outputHint == null ? ItemStack.EMPTY : outputHint.copy();
        ingredients = ingredients == null ? List.of() : List.copyOf(ingredients);
        // The grid is copied through an ArrayList instead of List.copyOf because grid cells may be
        // null, and List.copyOf rejects null elements.
        gridIngredients = gridIngredients == null ? List.of()
                : Collections.unmodifiableList(new ArrayList<>(gridIngredients));
        width = Math.max(1, width);
        height = Math.max(1, height);
    }

    public boolean hasIngredients() {
        return !ingredients.isEmpty() || gridIngredients.stream()
                .anyMatch(ingredient -> ingredient != null && !ingredient.isEmpty());
    }

    public boolean isStonecutting() {
        return stonecuttingRecipe != null;
    }

    /**
     * Returns the explicit list when it has entries. Otherwise it builds one from the grid,
     * dropping null and empty cells, so a grid [A, null, B] gives [A, B].
     */
    public List<Ingredient> planningIngredients() {
        if (!ingredients.isEmpty()) {
            return ingredients;
        }

        ArrayList<Ingredient> out = new ArrayList<>();

        for (Ingredient ingredient : gridIngredients) {
            if (ingredient != null && !ingredient.isEmpty()) {
                out.add(ingredient);
            }
        }

        return out;
    }
}
