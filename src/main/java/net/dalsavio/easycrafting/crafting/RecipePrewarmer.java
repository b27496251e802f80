/*
 * Starts a background build of the overworld's crafting-only recipe list and feeds it to the
 * resolver index. clear removes the server's cache entry and the resolver caches.
 */
package net.dalsavio.easycrafting.crafting;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class RecipePrewarmer {
    private RecipePrewarmer() {
    }

    public static void schedule(MinecraftServer server) {
        if (server == null) return;

        ServerLevel level = server.overworld();
        // The snapshot is taken on the calling thread, so the worker uses only the captured
        // manager and holders.
        RecipeCache.RecipeSnapshot snapshot = RecipeCache.snapshot(level);
        RecipeWorkExecutor.submit(() -> {
            List<CachedRecipe> recipes = RecipeCache.craftingRecipes(snapshot);
            RecipeResolver.warmRecipeIndex(recipes);
        });
    }

    public static void clear(MinecraftServer server) {
        if (server != null) RecipeCache.clear(server);
        RecipeResolver.clearCaches();
    }
}
