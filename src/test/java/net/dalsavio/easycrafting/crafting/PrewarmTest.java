/*
 * Checks the server's cached list of crafting recipes: it is filled when the server starts,
 * rebuilt on a full reload and dropped when the server stops.
 */
package net.dalsavio.easycrafting.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.example.ExampleWorld;

import org.junit.jupiter.api.Test;

class PrewarmTest {
    @Test
    void recipesArePrewarmedOnStartAndOnAFullReloadAndDroppedOnStop() throws InterruptedException {
        ExampleWorld world = TestGame.world();
        assertEquals(List.of("minecraft:oak_planks", "minecraft:stick", "minecraft:sugar_from_honey_bottle", "minecraft:wooden_pickaxe"),
                ids(world.prewarmedRecipes()));

        // Reloading with only the first two example recipes replaces the cache instead of adding
        // to it.
        world.server.reloadResources(ExampleWorld.recipes().subList(0, 2));
        assertEquals(List.of("minecraft:oak_planks", "minecraft:stick"), ids(world.prewarmedRecipes()));

        world.server.stop();
        // After stop the level's snapshot holds null rather than an empty list.
        assertNull(RecipeCache.snapshot(world.level).cachedRecipes());
    }

    private static List<String> ids(List<CachedRecipe> recipes) {
        return recipes.stream().map(CachedRecipe::id).toList();
    }
}
