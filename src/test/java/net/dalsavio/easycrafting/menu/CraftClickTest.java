/*
 * Drives crafting through clicks on the menu's result buttons. A plain click makes one of the
 * result along with its intermediates, and a shift click makes as many as the items allow. Repeats
 * of one button are held off for a number of server ticks, and indexes outside the list or sent
 * after a refresh craft nothing.
 */
package net.dalsavio.easycrafting.menu;

import static net.dalsavio.easycrafting.TestGame.count;
import static net.dalsavio.easycrafting.TestGame.gridItems;
import static net.dalsavio.easycrafting.example.ExampleWorld.HONEY_BOTTLE;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_LOG;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_PLANKS;
import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static net.dalsavio.easycrafting.example.ExampleWorld.SUGAR;
import static net.dalsavio.easycrafting.example.ExampleWorld.WOODEN_PICKAXE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.example.ExampleWorld;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class CraftClickTest {
    @Test
    void aClickCraftsOneWithItsIntermediatesPayingFromPlayerThenTableThenContainers() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        // Two logs are needed, giving 8 planks. The pickaxe takes 3 and a stick craft takes 2, and
        // its 4 sticks give 2 to the pickaxe, which leaves the 3 planks and 2 sticks asserted
        // below.
        inventory.setItem(0, new ItemStack(OAK_LOG));
        world.table().setItem(4, new ItemStack(OAK_LOG));
        world.crate().setItem(0, new ItemStack(OAK_LOG, 2));
        TestGame.open(world);

        world.clickResult(WOODEN_PICKAXE, false);

        assertEquals(1, count(inventory, WOODEN_PICKAXE));
        assertEquals(3, count(inventory, OAK_PLANKS));
        assertEquals(2, count(inventory, STICK));
        assertEquals(0, count(inventory, OAK_LOG));
        assertEquals(0, count(world.table(), OAK_LOG));
        // The player's log and the table's log are spent first, so the crate's two are never
        // touched.
        assertEquals(2, count(world.crate(), OAK_LOG));
        // The crate's two logs still reach planks, sticks and the pickaxe, so those three are
        // listed, but sugar is not.
        assertEquals(List.of(OAK_PLANKS, STICK, WOODEN_PICKAXE), gridItems(world));
    }

    @Test
    void aShiftClickCraftsTheMaximum() {
        ExampleWorld world = TestGame.world();
        world.player.getInventory().setItem(0, new ItemStack(OAK_LOG, 5));
        TestGame.open(world);

        world.clickResult(OAK_PLANKS, true);

        // Five logs make five crafts of four planks each.
        assertEquals(20, count(world.player.getInventory(), OAK_PLANKS));
        assertEquals(0, count(world.player.getInventory(), OAK_LOG));
    }

    @Test
    void theSameButtonIsIgnoredThroughTheDebounceWindow() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        inventory.setItem(0, new ItemStack(HONEY_BOTTLE, 3));
        TestGame.open(world);

        world.clickResult(SUGAR, false);
        // The second click comes at once and is ignored.
        world.clickResult(SUGAR, false);
        assertEquals(3, count(inventory, SUGAR));
        for (int tick = 0; tick < 4; tick++) world.server.tickServer();
        world.clickResult(SUGAR, false);
        // Four ticks later the same button is still ignored, and after a fifth tick it crafts
        // again from a second bottle.
        assertEquals(3, count(inventory, SUGAR));
        world.server.tickServer();
        world.clickResult(SUGAR, false);
        assertEquals(6, count(inventory, SUGAR));
    }

    @Test
    void unknownAndStaleIndexesCraftNothingAndButton9000Refreshes() {
        ExampleWorld world = TestGame.world();
        Inventory inventory = world.player.getInventory();
        inventory.setItem(0, new ItemStack(HONEY_BOTTLE));
        TestGame.open(world);
        int containerId = world.screen().getMenu().containerId;

        // Button 1, button CRAFT_MAX_BUTTON_OFFSET + 1 and button -1 each craft nothing, so the
        // one honey bottle is still there after settle.
        world.client.gameMode.handleInventoryButtonClick(containerId, 1);
        world.client.gameMode.handleInventoryButtonClick(containerId, EasyCraftingMenu.CRAFT_MAX_BUTTON_OFFSET + 1);
        world.client.gameMode.handleInventoryButtonClick(containerId, -1);
        world.settle();
        assertEquals(1, count(inventory, HONEY_BOTTLE));

        inventory.setItem(9, new ItemStack(OAK_LOG));
        // The refresh empties the server's list, so the click queued behind it finds no result.
        world.client.gameMode.handleInventoryButtonClick(containerId, EasyCraftingMenu.REFRESH_BUTTON_ID);
        world.client.gameMode.handleInventoryButtonClick(containerId, 0);
        world.settle();
        assertEquals(1, count(inventory, HONEY_BOTTLE));
        assertEquals(1, count(inventory, OAK_LOG));
        // The refreshed list now takes in the log put in slot 9, so planks, stick and pickaxe join
        // sugar.
        assertEquals(List.of(OAK_PLANKS, STICK, SUGAR, WOODEN_PICKAXE), gridItems(world));
    }
}
