/*
 * Builds and caches, per server, a list of CachedRecipe sorted by id in two flavours: crafting
 * only, and crafting plus stonecutting. snapshot captures the recipe manager and registry access
 * together with either a cached list or the raw recipe holders, so craftingRecipes can finish the
 * build later on another thread. Cache entries are tied to the RecipeManager instance that
 * produced them, and a snapshot of a different manager misses and rebuilds. CACHE is guarded by
 * locking on itself, and builds run one at a time per manager through BUILD_LOCKS.
 */
package net.dalsavio.easycrafting.crafting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.dalsavio.easycrafting.EasyCraftingConfig;
import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public final class RecipeCache {
    /**
     * Keyed by server identity, with at most one entry per server. Each entry remembers the
     * manager it was built from.
     */
    private static final Map<MinecraftServer, CacheEntry> CACHE = new IdentityHashMap<>();
    /**
     * Holds one lock object per recipe manager. Weak keys let an entry drop once its manager is no
     * longer reachable.
     */
    private static final Map<Object, Object> BUILD_LOCKS = new WeakHashMap<>();

    private RecipeCache() {
    }

    public static List<CachedRecipe> craftingRecipes(ServerLevel level) {
        return craftingRecipes(snapshot(level));
    }

    public static List<CachedRecipe> recipes(ServerLevel level, boolean includeStonecutting) {
        return craftingRecipes(snapshot(level, includeStonecutting));
    }

    public static RecipeSnapshot snapshot(ServerLevel level) {
        return snapshot(level, false);
    }

    /**
     * On a hit for the current manager, the snapshot carries the list and no holders. Otherwise it
     * copies the holders, so a later build does not need to query the manager again.
     */
    public static RecipeSnapshot snapshot(ServerLevel level, boolean includeStonecutting) {
        MinecraftServer server = level.getServer();
        RecipeManager manager = level.getRecipeManager();

        if (EasyCraftingConfig.ENABLE_SERVER_RECIPE_CACHE.get()) {
            synchronized (CACHE) {
                CacheEntry cached = CACHE.get(server);
                List<CachedRecipe> recipes;

                // Managers are compared by identity, so a manager replaced by a reload counts as a
                // miss.
                if (cached != null && cached.manager == manager && (recipes = cached.recipes(includeStonecutting)) != null) {
                    return new RecipeSnapshot(server, manager, level.registryAccess(), recipes, List.of(), includeStonecutting);
                }
            }
        }

        List<RecipeHolder<?>> holders = new ArrayList<>(manager.getAllRecipesFor(RecipeType.CRAFTING));

        if (includeStonecutting) {
            holders.addAll(manager.getAllRecipesFor(RecipeType.STONECUTTING));
        }

        return new RecipeSnapshot(server, manager, level.registryAccess(), null, List.copyOf(holders), includeStonecutting);
    }

    /**
     * Checked in order: null gives an empty list, then the snapshot's own list, then an uncached
     * build when caching is off, and otherwise the shared cached or freshly built list.
     */
    public static List<CachedRecipe> craftingRecipes(RecipeSnapshot snapshot) {
        if (snapshot == null) return List.of();
        if (snapshot.cachedRecipes != null) return snapshot.cachedRecipes;
        if (!EasyCraftingConfig.ENABLE_SERVER_RECIPE_CACHE.get()) return safeBuild(snapshot);

        Object buildLock;
        synchronized (CACHE) {
            CacheEntry cached = CACHE.get(snapshot.server);
            List<CachedRecipe> recipes;

            if (cached != null && cached.manager == snapshot.manager && (recipes = cached.recipes(snapshot.includeStonecutting)) != null) {
                return recipes;
            }

            // The lock object is fetched while holding CACHE, so two threads building for the same
            // manager always get the same object.
            buildLock = BUILD_LOCKS.computeIfAbsent(snapshot.manager, ignored -> new Object());
        }

        // One build per recipe manager; re-check the cache once the lock is held.
        synchronized (buildLock) {
            synchronized (CACHE) {
                CacheEntry cached = CACHE.get(snapshot.server);
                List<CachedRecipe> recipes;

                if (cached != null && cached.manager == snapshot.manager && (recipes = cached.recipes(snapshot.includeStonecutting)) != null) {
                    return recipes;
                }
            }

            List<CachedRecipe> recipes = build(snapshot.holders, snapshot.registryAccess, snapshot.includeStonecutting);
            // A null result means the building thread was interrupted. An empty list is returned
            // and nothing is cached.
            if (recipes == null) return List.of();

            synchronized (CACHE) {
                CacheEntry current = CACHE.get(snapshot.server);
                // Stored if there is no entry, the entry still belongs to this manager (whose other
                // list flavour is kept), or this manager is the server's current one, so the entry
                // is an older manager's. A newer manager's entry is left alone.
                if (current == null || current.manager == snapshot.manager || snapshot.server.getRecipeManager() == snapshot.manager) {
                    // When the current entry belongs to another manager, a fresh entry replaces
                    // it, dropping both of that manager's lists.
                    CacheEntry updated = current == null || current.manager != snapshot.manager ? new CacheEntry(snapshot.manager, null, null) : current;
                    CACHE.put(snapshot.server, updated.withRecipes(snapshot.includeStonecutting, recipes));
                }
            }

            return recipes;
        }
    }

    private static List<CachedRecipe> safeBuild(RecipeSnapshot snapshot) {
        List<CachedRecipe> result = build(snapshot.holders, snapshot.registryAccess, snapshot.includeStonecutting);
        return result == null ? List.of() : result;
    }

    public static void clear(MinecraftServer server) {
        synchronized (CACHE) {
            CACHE.remove(server);
        }
    }

    /**
     * Converts holders into CachedRecipe and skips recipes that have no usable input or output. A
     * stonecutter recipe keeps only its first ingredient and a 1x1 size. An unshaped crafting
     * recipe gets a 3x3 size and no grid. A Throwable raised while handling one recipe is logged,
     * and only that recipe is skipped.
     */
    private static List<CachedRecipe> build(List<RecipeHolder<?>> holders, HolderLookup.Provider registryAccess,
                                            boolean includeStonecutting) {
        ArrayList<CachedRecipe> out = new ArrayList<>();

        for (RecipeHolder<?> holder : holders) {
            // Checked before each recipe, so an interrupted background build stops early and
            // returns null.
            if (Thread.currentThread().isInterrupted()) return null;

            try {
                Recipe<?> recipe = holder.value();

                if (recipe instanceof StonecutterRecipe stonecutter) {
                    if (!includeStonecutting || stonecutter.getIngredients().isEmpty()) continue;

                    Ingredient ingredient = stonecutter.getIngredients().get(0);
                    if (ingredient == null || ingredient.isEmpty()) continue;

                    ItemStack output = stonecutter.getResultItem(registryAccess).copy();
                    if (output.isEmpty()) continue;

                    out.add(new CachedRecipe(holder.id().toString(), null, stonecutter, output, List.of(ingredient),
                                             List.of(), 1, 1, false));
                    continue;
                }

                if (!(recipe instanceof CraftingRecipe crafting)) continue;
                if (EasyCraftingConfig.SKIP_SPECIAL_RECIPES.get() && crafting.isSpecial()) continue;

                ArrayList<Ingredient> raw = new ArrayList<>(crafting.getIngredients());
                ArrayList<Ingredient> ingredients = new ArrayList<>();

                for (Ingredient ingredient : raw) {
                    if (ingredient == null || ingredient.isEmpty()) continue;
                    ingredients.add(ingredient);
                }

                if (ingredients.isEmpty()) continue;

                ItemStack output = crafting.getResultItem(registryAccess).copy();
                if (output.isEmpty()) continue;

                // A shaped recipe keeps its raw list as the grid, gaps included. For example, a
                // 2x2 recipe with one gap has 4 grid cells but 3 ingredients.
                boolean shaped = crafting instanceof ShapedRecipe;
                int width = shaped ? ((ShapedRecipe) crafting).getWidth() : 3;
                int height = shaped ? ((ShapedRecipe) crafting).getHeight() : 3;

                out.add(new CachedRecipe(holder.id().toString(), crafting, null, output, ingredients, shaped ? raw : List.of(),
                                         width, height, shaped));
            } catch (Throwable error) {
                System.err.println("[easycrafting] Recipe ignored: " + error.getMessage());
            }
        }

        // Sorting by id gives the same order on every build, whatever order the manager returned.
        out.sort(Comparator.comparing(CachedRecipe::id));
        return List.copyOf(out);
    }

    /**
     * Either cachedRecipes is set and holders is empty, or cachedRecipes is null and holders holds
     * the input for a build.
     */
    public record RecipeSnapshot(MinecraftServer server, RecipeManager manager, HolderLookup.Provider registryAccess,
                                 List<CachedRecipe> cachedRecipes, List<RecipeHolder<?>> holders,
                                 boolean includeStonecutting) {
    }

    /**
     * A null list means that flavour has not yet been built for this manager.
     */
    private record CacheEntry(RecipeManager manager, List<CachedRecipe> craftingRecipes,
                              List<CachedRecipe> craftingAndStonecuttingRecipes) {
        List<CachedRecipe> recipes(boolean includeStonecutting) {
            return includeStonecutting ? craftingAndStonecuttingRecipes : craftingRecipes;
        }

        CacheEntry withRecipes(boolean includeStonecutting, List<CachedRecipe> recipes) {
            return includeStonecutting
                           ? new CacheEntry(manager, craftingRecipes, recipes)
                           : new CacheEntry(manager, recipes, craftingAndStonecuttingRecipes);
        }
    }
}
