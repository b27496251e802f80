/*
 * Static helpers that adapt cached recipes and ingredients to library types. They lay chosen
 * stacks into a crafting input grid, list the distinct items an ingredient accepts, and
 * reflectively ask whether an ingredient is custom, treating any reflection failure as no answer.
 */
package net.dalsavio.easycrafting.crafting;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;

final class RecipeReflection {
    private RecipeReflection() {
    }

    static CraftingInput inputFromChosen(CachedRecipe recipe, List<ItemStack> chosen) {
        // Shaped recipes use their own size and all others get a 3 by 3 grid, so a 2 by 2 shaped
        // recipe yields four cells and a shapeless one nine.
        int width = recipe.shaped() ? recipe.width() : 3;
        int height = recipe.shaped() ? recipe.height() : 3;
        NonNullList<ItemStack> items = NonNullList.withSize(width * height, ItemStack.EMPTY);
        // Chosen stacks beyond the grid are dropped and missing ones stay empty; each stack is
        // copied so the input holds its own stacks.
        int limit = Math.min(items.size(), chosen.size());
        for (int i = 0; i < limit; i++) items.set(i, chosen.get(i).copy());
        return CraftingInput.of(width, height, items);
    }

    static List<Item> itemsForIngredient(Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) return List.of();
        var out = new ArrayList<Item>();
        try {
            for (ItemStack stack : ingredient.getItems()) {
                if (stack != null && !stack.isEmpty() && !out.contains(stack.getItem())) out.add(stack.getItem());
            }
        } catch (Throwable ignored) {
        }
        return List.copyOf(out);
    }

    /**
     * Prefers a Boolean from isCustom, then the inverse of isSimple; returns false when neither
     * method exists or returns a Boolean.
     */
    static boolean isCustomIngredient(Ingredient ingredient) {
        if (ingredient == null) return false;
        Boolean isCustom = invokeBoolean(ingredient, "isCustom");
        if (isCustom != null) return isCustom;
        Boolean isSimple = invokeBoolean(ingredient, "isSimple");
        return isSimple != null && !isSimple;
    }

    private static Boolean invokeBoolean(Object target, String methodName) {
        try {
            Method method = target.getClass().getMethod(methodName);
            Object value = method.invoke(target);
            return value instanceof Boolean bool ? bool : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
