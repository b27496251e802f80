/*
 * Checks how a result click pays for a craft: how deep sub-crafting may go, crafting remainders,
 * rollback when outputs do not fit, maximum crafts through intermediates, and the settings that
 * leave the hotbar or the table out. Each test opens the menu with TestGame.open and clicks
 * through clickResult, with true for a shift click. It then counts items where they should have
 * landed.
 */
package net.dalsavio.easycrafting.crafting;

import static net.dalsavio.easycrafting.TestGame.count;
import static net.dalsavio.easycrafting.TestGame.gridItems;
import static net.dalsavio.easycrafting.example.ExampleWorld.GLASS_BOTTLE;
import static net.dalsavio.easycrafting.example.ExampleWorld.HONEY_BOTTLE;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_LOG;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_PLANKS;
import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static net.dalsavio.easycrafting.example.ExampleWorld.STONE;
import static net.dalsavio.easycrafting.example.ExampleWorld.SUGAR;
import static net.dalsavio.easycrafting.example.ExampleWorld.WOODEN_PICKAXE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.example.ExampleWorld;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ResolverTest {
    @Test
    void subCraftingGoesToTheDepthLimitAndNotPastIt() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        inventory.setItem(0, new ItemStack(OAK_LOG, 2));
        TestGame.open(world);

        // Sticks need planks made from logs: two levels below the pickaxe.
        TestGame.withSettings("maxRecursiveDepth = 1", () -> world.clickResult(WOODEN_PICKAXE, false));
        // At depth 1 no pickaxe is made and both logs stay, so a plan that needs deeper
        // sub-crafting spends nothing.
        assertEquals(0, count(inventory, WOODEN_PICKAXE));
        assertEquals(2, count(inventory, OAK_LOG));
        TestGame.withSettings("maxRecursiveDepth = 2", () -> world.clickResult(WOODEN_PICKAXE, false));
        assertEquals(1, count(inventory, WOODEN_PICKAXE));
    }

    @Test
    void craftingRemaindersAreHandedBack() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        inventory.setItem(0, new ItemStack(HONEY_BOTTLE));
        TestGame.open(world);

        world.clickResult(SUGAR, false);

        // One honey bottle yields 3 sugar and hands back its glass bottle, and the grid is empty
        // afterwards because nothing else is reachable.
        assertEquals(3, count(inventory, SUGAR));
        assertEquals(1, count(inventory, GLASS_BOTTLE));
        assertEquals(0, count(inventory, HONEY_BOTTLE));
        assertEquals(List.of(), gridItems(world));
    }

    @Test
    void aCraftWhoseOutputsDoNotFitIsRolledBackEverywhere() {
        ExampleWorld world = TestGame.world();
        // 36 player slots and 18 table slots full of 64 stone leave no room anywhere for planks,
        // while the only logs sit in the crate.
        for (int slot = 0; slot < 36; slot++) world.player.getInventory().setItem(slot, new ItemStack(STONE, 64));
        for (int slot = 0; slot < 18; slot++) world.table().setItem(slot, new ItemStack(STONE, 64));
        world.crate().setItem(0, new ItemStack(OAK_LOG, 2));
        TestGame.open(world);

        world.clickResult(OAK_PLANKS, false);
        world.clickResult(OAK_PLANKS, true);

        // Neither the single nor the shift click changes any container, and the crate's logs are
        // back as well.
        assertEquals(2, count(world.crate(), OAK_LOG));
        assertEquals(36 * 64, count(world.player.getInventory(), STONE));
        assertEquals(18 * 64, count(world.table(), STONE));
    }

    @Test
    void craftingTheMaximumThroughIntermediatesLeavesNothingOver() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        inventory.setItem(0, new ItemStack(OAK_LOG, 6));
        TestGame.open(world);

        // Six logs give 24 planks. Six pickaxes take 18 planks and 12 sticks, and three stick
        // crafts of 2 planks make those sticks from the other 6 planks, so nothing is left.
        world.clickResult(WOODEN_PICKAXE, true);

        assertEquals(6, count(inventory, WOODEN_PICKAXE));
        for (Item gone : List.of(OAK_LOG, OAK_PLANKS, STICK)) assertEquals(0, count(inventory, gone));
    }

    @Test
    void anExcludedHotbarIsNeitherCountedNorPaidFrom() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        inventory.setItem(0, new ItemStack(OAK_LOG, 2));
        // Slot 0 is in the hotbar and slot 9 is not, so with the hotbar excluded only the single
        // log in slot 9 is counted and paid.
        inventory.setItem(9, new ItemStack(OAK_LOG));
        TestGame.withSettings("excludeHotbarFromSearch = true", () -> {
            TestGame.open(world);
            world.clickResult(OAK_PLANKS, false);
        });

        assertEquals(2, inventory.getItem(0).getCount());
        assertEquals(2, count(inventory, OAK_LOG));
        assertEquals(4, count(inventory, OAK_PLANKS));
        // The list after the craft offers no planks, because the one counted log is spent.
        assertFalse(gridItems(world).contains(OAK_PLANKS));
    }

    @Test
    void anExcludedTableIsNeitherCountedNorPaidFrom() {
        ExampleWorld world = TestGame.world();
        world.player.getInventory().setItem(0, new ItemStack(OAK_LOG));
        world.table().setItem(0, new ItemStack(OAK_LOG, 2));
        TestGame.withSettings("includeBlockInventory = false", () -> {
            TestGame.open(world);
            // The snapshot counts only the player's single log and leaves out the table's two.
            assertEquals(1, RecipeResolver.snapshotInventory(world.player, world.table()).counts().get(OAK_LOG));
            world.clickResult(WOODEN_PICKAXE, false);
        });

        // One log cannot pay for a pickaxe, so nothing is crafted and neither side loses a log.
        assertEquals(0, count(world.player.getInventory(), WOODEN_PICKAXE));
        assertEquals(1, count(world.player.getInventory(), OAK_LOG));
        assertEquals(2, count(world.table(), OAK_LOG));
    }
}
