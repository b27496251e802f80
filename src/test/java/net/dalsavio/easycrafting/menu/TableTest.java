/*
 * Covers the table block and its menu: opening on server and client, the screen's request for the
 * result list, saving and loading the table's 18 slots, shift-click moves, and closing when the
 * player leaves or the table is removed. TestGame.open opens the menu. Anything on the client side
 * shows up only after the client has run its queued tasks.
 */
package net.dalsavio.easycrafting.menu;

import static net.dalsavio.easycrafting.TestGame.count;
import static net.dalsavio.easycrafting.example.ExampleWorld.HONEY_BOTTLE;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_LOG;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_PLANKS;
import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static net.dalsavio.easycrafting.example.ExampleWorld.STONE;
import static net.dalsavio.easycrafting.example.ExampleWorld.TABLE_POS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.example.ExampleWorld;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TableTest {
    @Test
    void rightClickOpensTheMenuOnBothSidesAndTheScreenAsksForTheList() {
        ExampleWorld world = TestGame.world();

        // The server sets the player's menu at once, and runAllTasks then lets the client build
        // its own menu and screen.
        assertEquals(InteractionResult.CONSUME, world.useTable());
        EasyCraftingMenu serverMenu = assertInstanceOf(EasyCraftingMenu.class, world.player.containerMenu);
        world.client.runAllTasks();

        EasyCraftingMenu clientMenu = world.screen().getMenu();
        // The two sides hold separate menus that share one container id and block position. On the
        // client, slot 0 is backed by the client level's own block entity.
        assertNotSame(serverMenu, clientMenu);
        assertSame(clientMenu, world.client.player.containerMenu);
        assertEquals(serverMenu.containerId, clientMenu.containerId);
        assertEquals(TABLE_POS, clientMenu.getBlockPos());
        assertSame(world.client.level.getBlockEntity(TABLE_POS), clientMenu.slots.get(0).container);
        assertEquals("container.easycrafting.easy_crafting_table", world.screen().getTitle().getString());
        // The screen has already asked for the list, so the grid is in its searching state right
        // after opening.
        assertTrue(world.searching());
    }

    @Test
    void theScreenAsksForTheListItselfWhenTheMenuDoesNotSendItOnOpen() {
        ExampleWorld world = TestGame.world();
        world.player.getInventory().setItem(0, new ItemStack(OAK_LOG));
        // With the open-time send switched off, the first two results still arrive because the
        // screen requests them.
        TestGame.withSettings("updateOnMenuOpen = false", () -> TestGame.open(world));
        assertEquals(List.of(OAK_PLANKS, STICK), TestGame.gridItems(world).subList(0, 2));
    }

    @Test
    void theTableKeepsItsItemsWhenTheWorldSavesAndLoads() {
        ExampleWorld world = TestGame.world();
        world.table().setItem(0, new ItemStack(STONE, 3));
        world.table().setItem(17, new ItemStack(HONEY_BOTTLE, 2));

        // A save and load round trip into a fresh block entity. Slots 0 and 17, the first and
        // last, keep both item and count.
        CompoundTag saved = world.table().saveWithoutMetadata(world.level.registryAccess());
        EasyCraftingBlockEntity loaded = new EasyCraftingBlockEntity(TABLE_POS, world.table().getBlockState());
        loaded.loadWithComponents(saved, world.level.registryAccess());

        assertEquals(18, loaded.getContainerSize());
        assertEquals(3, loaded.getItem(0).getCount());
        assertSame(STONE, loaded.getItem(0).getItem());
        assertEquals(2, loaded.getItem(17).getCount());
        assertSame(HONEY_BOTTLE, loaded.getItem(17).getItem());
    }

    @Test
    void shiftClickMovesBetweenTableAndPlayer() {
        ExampleWorld world = TestGame.world();
        world.table().setItem(0, new ItemStack(STONE, 3));
        world.player.getInventory().setItem(8, new ItemStack(STONE, 62));
        world.player.getInventory().setItem(12, new ItemStack(OAK_LOG, 5));
        EasyCraftingMenu menu = (EasyCraftingMenu) TestGame.open(world).player.containerMenu;

        // Table slots go to the player from the hotbar's end, topping up stacks first.
        assertEquals(3, menu.quickMoveStack(world.player, 0).getCount());
        assertEquals(64, world.player.getInventory().getItem(8).getCount());
        assertEquals(1, world.player.getInventory().getItem(7).getCount());
        assertTrue(world.table().isEmpty());
        // Player slots go to the table front to back; menu slot 21 is player slot 12.
        assertEquals(5, menu.quickMoveStack(world.player, 21).getCount());
        assertEquals(5, count(world.table(), OAK_LOG));
        assertTrue(world.player.getInventory().getItem(12).isEmpty());
        // Menu slot 30 is player slot 21, which is empty, so nothing moves and an empty stack
        // comes back.
        assertTrue(menu.quickMoveStack(world.player, 30).isEmpty());
    }

    @Test
    void theMenuClosesWhenThePlayerWalksAwayOrTheTableIsGone() {
        ExampleWorld world = TestGame.open(TestGame.world());
        world.server.tickServer();
        assertInstanceOf(EasyCraftingMenu.class, world.player.containerMenu);

        // At 10.5 blocks away on x, the next server tick closes the server menu. Once the client
        // runs its tasks, the screen closes too.
        world.player.setPos(TABLE_POS.getX() + 10.5, TABLE_POS.getY(), TABLE_POS.getZ());
        world.server.tickServer();
        world.client.runAllTasks();
        assertNull(world.player.containerMenu);
        assertNull(world.client.screen);

        // Back within 1.5 blocks the menu opens again, and removing the table closes it on the
        // next tick.
        world.player.setPos(TABLE_POS.getX() + 1.5, TABLE_POS.getY(), TABLE_POS.getZ());
        TestGame.open(world);
        world.level.setBlockAndUpdate(TABLE_POS, Blocks.AIR.defaultBlockState());
        world.server.tickServer();
        assertNull(world.player.containerMenu);
    }
}
