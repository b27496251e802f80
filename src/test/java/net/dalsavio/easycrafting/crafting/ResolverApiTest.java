/*
 * Exercises RecipeResolver's entry points outside the menu. It searches from a player and table,
 * plans from prebuilt counts and crafts by a result's position in the reachable list. The second
 * test shows that the counts-only search honours its cancel check.
 */
package net.dalsavio.easycrafting.crafting;

import static net.dalsavio.easycrafting.TestGame.count;
import static net.dalsavio.easycrafting.example.ExampleWorld.HONEY_BOTTLE;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_LOG;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_PLANKS;
import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static net.dalsavio.easycrafting.example.ExampleWorld.SUGAR;
import static net.dalsavio.easycrafting.example.ExampleWorld.WOODEN_PICKAXE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.example.ExampleWorld;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ResolverApiTest {
    @Test
    void findsFromPlayerAndTableAndCraftsByResultIndex() {
        ExampleWorld world = TestGame.world();
        ServerPlayer player = world.player;
        EasyCraftingBlockEntity table = world.table();
        player.getInventory().setItem(0, new ItemStack(OAK_LOG, 2));
        table.setItem(0, new ItemStack(HONEY_BOTTLE));

        // Two logs and a honey bottle reach four results in this order, so index 2 below is sugar
        // and index 0 is planks.
        assertEquals(List.of(OAK_PLANKS, STICK, SUGAR, WOODEN_PICKAXE), items(RecipeResolver.findReachable(player, table, 10)));
        // With 2 passed here, the plan search returns two entries against the four results listed
        // above.
        List<RecipeResolver.PlannedRecipeResult> plans = RecipeResolver.findReachablePlans(RecipeCache.craftingRecipes(world.level),
                RecipeResolver.snapshotInventory(player, table), 2, () -> false);
        assertEquals(2, plans.size());

        assertTrue(RecipeResolver.tryCraftByResultIndex(player, table, 2));
        assertEquals(3, count(player.getInventory(), SUGAR));
        // With the honey bottle spent, index 3 no longer crafts anything.
        assertFalse(RecipeResolver.tryCraftByResultIndex(player, table, 3));
        // Crafting planks to the maximum runs 2 crafts, one for each log, at 4 planks each, which
        // gives the 8 counted next.
        assertEquals(2, RecipeResolver.tryCraftByResultIndexMaximum(player, table, 0));
        assertEquals(8, count(player.getInventory(), OAK_PLANKS));
    }

    @Test
    void findsFromCountsAloneUnlessCancelled() {
        ExampleWorld world = TestGame.world();
        List<CachedRecipe> recipes = RecipeCache.craftingRecipes(world.level);
        RecipeResolver.MutableCounts counts = new RecipeResolver.MutableCounts();
        counts.add(OAK_LOG, 1);

        // A cancelled search finds nothing, and nothing of it is cached for the next one.
        assertEquals(List.of(), RecipeResolver.findReachable(recipes, counts, 10, () -> true));
        assertEquals(List.of(OAK_PLANKS, STICK, WOODEN_PICKAXE), items(RecipeResolver.findReachable(recipes, counts, 10, () -> false)));
    }

    /**
     * Maps each result to its output's item, keeping the order and dropping counts.
     */
    private static List<Item> items(List<RecipeResult> results) {
        return results.stream().map(result -> result.stack().getItem()).toList();
    }
}
