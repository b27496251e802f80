/*
 * Drives EasyCraftingScreen through ExampleWorld and checks results only through recorded draw
 * calls, the task queues and the client's screen field. It covers which outputs are listed,
 * paging, scrolling and search, the inventory key and focus, and how the screen treats recipe list
 * payloads that are stale or still searching.
 */
package net.dalsavio.easycrafting.client;

import static net.dalsavio.easycrafting.TestGame.MANY_ITEMS;
import static net.dalsavio.easycrafting.TestGame.gridItems;
import static net.dalsavio.easycrafting.example.ExampleWorld.HONEY_BOTTLE;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_LOG;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_PLANKS;
import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static net.dalsavio.easycrafting.example.ExampleWorld.STONE;
import static net.dalsavio.easycrafting.example.ExampleWorld.STONE_SLAB;
import static net.dalsavio.easycrafting.example.ExampleWorld.SUGAR;
import static net.dalsavio.easycrafting.example.ExampleWorld.WOODEN_PICKAXE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.example.ExampleWorld;
import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScreenTest {
    @Test
    void theListHoldsEveryReachableOutputWithSubCraftsAndStonecutting() {
        ExampleWorld world = TestGame.world();
        world.player.getInventory().setItem(0, new ItemStack(OAK_LOG, 2));
        world.table().setItem(3, new ItemStack(HONEY_BOTTLE));
        world.crate().setItem(5, new ItemStack(STONE));

        TestGame.open(world);

        assertEquals("Easy Crafting", world.label());
        // Sticks and the pickaxe appear with only logs on hand, so sub-crafts through planks are
        // counted.
        assertEquals(List.of(OAK_PLANKS, STICK, STONE_SLAB, SUGAR, WOODEN_PICKAXE), gridItems(world));
        // Each count is the recipe's output count: 4 planks, 4 sticks, 2 slabs, 3 sugar and 1
        // pickaxe.
        assertEquals(List.of(4, 4, 2, 3, 1), world.grid().stream().map(cell -> ((ItemStack) cell.subject()).getCount()).toList());
        List<GuiGraphics.Call> frame = world.render(0, 0).calls();
        // One frame holds one fill and three blits.
        assertEquals(1, frame.stream().filter(call -> call.kind().equals("fill")).count());
        assertEquals(3, frame.stream().filter(call -> call.kind().equals("blit")).count());
    }

    @Test
    void pagesAreAppendedAndTheGridScrollsFiltersAndClosesOnEscape() {
        ExampleWorld world = TestGame.world(TestGame.manyRecipes());
        world.player.getInventory().setItem(0, new ItemStack(OAK_LOG));
        TestGame.open(world);
        EasyCraftingScreen screen = world.screen();
        // 40 cells are shown from 300 results; since one scroll step below moves the first cell to
        // index 8, the grid is 8 wide and 5 rows tall.
        assertEquals(MANY_ITEMS.subList(0, 40), gridItems(world));

        screen.mouseScrolled(0, 0, 0, -3);
        assertSame(MANY_ITEMS.get(8), gridItems(world).get(0));
        GuiGraphics.Call background = world.render(0, 0).calls().stream().filter(call -> call.kind().equals("blit")).findFirst().orElseThrow();
        // The scroll track sits 160 right of and 17 below the background blit; a click 88 down the
        // track jumps to the end, so item 299 is last.
        int trackX = background.x() + 160;
        int trackTop = background.y() + 17;
        assertTrue(screen.mouseClicked(trackX, trackTop + 88, 0));
        assertEquals(MANY_ITEMS.get(299), gridItems(world).get(gridItems(world).size() - 1));
        assertTrue(screen.mouseDragged(trackX, trackTop + 40, 0, 0, -48));
        // Dragging back to 40 down the track puts row 15 on top, item 15 * 8 = 120.
        assertSame(MANY_ITEMS.get(15 * 8), gridItems(world).get(0));
        assertTrue(screen.mouseReleased(trackX, trackTop + 40, 0));

        for (char typed : "ITEM_29".toCharArray()) screen.charTyped(typed, 0);
        // The upper-case query matches the ten ids test_item_290 to test_item_299.
        assertEquals(MANY_ITEMS.subList(290, 300), gridItems(world));

        // Escape clears the client screen at once; the server's menu is null only after settle.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertNull(world.client.screen);
        world.settle();
        assertNull(world.player.containerMenu);
    }

    @Test
    void theInventoryKeyTypesIntoTheSearchBoxAndClosesOnceItLosesFocus() {
        ExampleWorld world = TestGame.open(TestGame.world());
        EasyCraftingScreen screen = world.screen();

        // While the search box has focus, E is not handled and the screen stays; the click at (1,
        // 1) moves focus off the box, and then E closes it.
        assertFalse(screen.keyPressed(GLFW.GLFW_KEY_E, 0, 0));
        assertSame(screen, world.client.screen);
        screen.mouseClicked(1, 1, 0);
        assertTrue(screen.keyPressed(GLFW.GLFW_KEY_E, 0, 0));
        assertNull(world.client.screen);
    }

    @Test
    void listsForAnotherMenuAreIgnoredAndResultsAreNotClickableWhileSearching() {
        ExampleWorld world = TestGame.world();
        world.player.getInventory().setItem(0, new ItemStack(OAK_LOG, 2));
        TestGame.open(world);
        int containerId = world.screen().getMenu().containerId;

        // A list for containerId + 1 is dropped, so the grid keeps its three items.
        ClientPayloadHandler.handleRecipeList(RecipeListPayload.results(containerId + 1,
                List.of(new RecipeListPayload.Entry(0, new ItemStack(SUGAR))), false, true));
        world.client.runAllTasks();
        assertEquals(List.of(OAK_PLANKS, STICK, WOODEN_PICKAXE), gridItems(world));

        ClientPayloadHandler.handleRecipeList(RecipeListPayload.searching(containerId, true));
        world.client.runAllTasks();
        assertTrue(world.searching());
        GuiGraphics.Call planks = world.grid().get(0);
        world.screen().mouseClicked(planks.x() + 1, planks.y() + 1, 0);
        // While searching, a click on a result queues no server task.
        assertEquals(0, world.server.getPendingTasksCount());

        ClientPayloadHandler.handleRecipeList(RecipeListPayload.searching(containerId));
        world.client.runAllTasks();
        // The one-argument searching payload leaves the grid empty.
        assertTrue(world.grid().isEmpty());
    }
}
