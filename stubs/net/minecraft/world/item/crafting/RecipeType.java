// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.item.crafting;

public final class RecipeType<T extends Recipe<?>> {
    public static final RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>();
    public static final RecipeType<StonecutterRecipe> STONECUTTING = new RecipeType<>();

    private RecipeType() {
    }
}
