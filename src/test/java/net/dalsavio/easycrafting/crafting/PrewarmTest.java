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
                cachedIds(world));

        world.server.reloadResources(ExampleWorld.recipes().subList(0, 2));
        assertEquals(List.of("minecraft:oak_planks", "minecraft:stick"), cachedIds(world));

        world.server.stop();
        assertNull(RecipeCache.snapshot(world.level).cachedRecipes());
    }

    /**
     * The prewarm runs on a worker; waits for its list to be cached for the current recipes.
     */
    private static List<String> cachedIds(ExampleWorld world) throws InterruptedException {
        for (int attempt = 0; attempt < 2000; attempt++) {
            List<CachedRecipe> cached = RecipeCache.snapshot(world.level).cachedRecipes();
            if (cached != null) return cached.stream().map(CachedRecipe::id).toList();
            Thread.sleep(5);
        }
        throw new AssertionError("nothing was prewarmed");
    }
}
