/*
 * Runs a scripted session against ExampleWorld and prints the inventories and the drawn result
 * grid after each step. It loads the mod, builds a server with the example recipes and fills the
 * player, the table and the crate. It then uses the table, searches, clicks results, moves a table
 * slot and closes the screen, calling settle after each step that sends work to the server. It
 * ends by reloading the data packs with fewer recipes, stopping the server, and printing the
 * creative tab and the settings file the mod wrote.
 */
package net.dalsavio.easycrafting.example;

import java.nio.file.Files;
import java.nio.file.Path;

import net.dalsavio.easycrafting.crafting.RecipeCache;
import net.dalsavio.easycrafting.menu.EasyCraftingMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.lwjgl.glfw.GLFW;

/**
 * Plays the loader's and the game's part: loads the mod, starts a server, opens the table as a
 * player does, searches, crafts, moves items, closes the screen, reloads the data packs and stops.
 */
public final class EasyCraftingExample {
    private EasyCraftingExample() {
    }

    public static void main(String[] args) throws Exception {
        ExampleWorld.loadMod(Path.of("target", "example-game"));
        ExampleWorld world = new ExampleWorld(ExampleWorld.recipes());
        // Slot 9 is the first slot after the hotbar slots 0 to 8, so the honey bottles sit in the
        // main inventory while the logs sit in the hotbar.
        world.player.getInventory().setItem(0, new ItemStack(ExampleWorld.OAK_LOG, 2));
        world.player.getInventory().setItem(9, new ItemStack(ExampleWorld.HONEY_BOTTLE, 2));
        // Ingredients come from three places at once: the player's logs, the table's stone and the
        // crate's logs.
        world.table().setItem(0, new ItemStack(ExampleWorld.STONE, 3));
        world.crate().setItem(0, new ItemStack(ExampleWorld.OAK_LOG, 2));
        printContents("Before", world);

        System.out.println("\nRight-click on the table: " + world.useTable());
        // screen() returns null until client.screen holds an EasyCraftingScreen, so the client's
        // queued tasks run before the title is read.
        world.client.runAllTasks();
        System.out.println("Screen " + world.screen().getTitle().getString() + " opened, label: " + world.label());
        // Returns only once both task queues are empty and the label no longer reads
        // "Searching...", so the printed grid is the finished list.
        world.settle();
        printGrid("Recipe list", world);

        // Each letter reaches the screen as its own charTyped event, as a player's key presses do.
        for (char typed : "pick".toCharArray()) world.screen().charTyped(typed, 0);
        printGrid("Search \"pick\"", world);

        // clickResult finds the drawn pickaxe cell, clicks it with shift up, then settles, so the
        // printed contents show the server's reply.
        world.clickResult(ExampleWorld.WOODEN_PICKAXE, false);
        printContents("After clicking the pickaxe", world);

        // Four backspaces erase the four letters of "pick", so the full list is back and the
        // planks cell can be found.
        for (int i = 0; i < 4; i++) world.screen().keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        world.clickResult(ExampleWorld.OAK_PLANKS, true);
        printContents("After shift-clicking the planks", world);
        printGrid("Recipe list", world);

        EasyCraftingMenu menu = (EasyCraftingMenu) world.player.containerMenu;
        // Menu slot 0 is the table's slot 0, which the heading below names; the printed stack is
        // what quickMoveStack returns.
        System.out.println("\nShift-click on table slot 0 moves " + menu.quickMoveStack(world.player, 0));
        printContents("After moving the table's slot 0", world);

        // Escape closes the client screen; settle then lets the server handle the close before its
        // menu is printed and compared with the earlier one.
        world.screen().keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        world.settle();
        System.out.println("\nEscape: screen " + world.client.screen + ", server menu " + world.player.containerMenu
                + ", menu still the player's: " + (world.player.containerMenu == menu));

        // prewarmedRecipes polls the cache until the worker has stored a list, so the first count
        // covers all five recipes.
        System.out.println("\nRecipes prewarmed at server start: " + world.prewarmedRecipes().size());
        // subList(0, 3) keeps the planks, stick and pickaxe recipes and drops the stonecutter and
        // sugar ones.
        world.server.reloadResources(ExampleWorld.recipes().subList(0, 3));
        System.out.println("Recipes prewarmed after the data pack reload: " + world.prewarmedRecipes().size());
        world.server.stop();
        // Prints only whether the level's cache still holds a list after the stop.
        System.out.println("Cached after the server stopped: " + (RecipeCache.snapshot(world.level).cachedRecipes() != null));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("easycrafting", "easycrafting_tab"));
        System.out.println("\nCreative tab " + tab.getDisplayName().getString() + " (icon " + tab.getIconItem() + "): " + tab.getDisplayItems());
        // The settings file is read from the config directory that loadMod set up from
        // target/example-game.
        Path config = FMLPaths.CONFIGDIR.get().resolve("easycrafting-server.toml");
        System.out.println("\n" + config + ":\n" + Files.readString(config));
    }

    /**
     * Every item call in the recorded frame is one result cell, whose subject is the drawn
     * ItemStack, printed with its position, count and name.
     */
    private static void printGrid(String heading, ExampleWorld world) {
        System.out.println("\n" + heading + " (" + world.label() + "):");
        for (GuiGraphics.Call cell : world.grid()) {
            ItemStack stack = (ItemStack) cell.subject();
            System.out.println("  at " + cell.x() + "," + cell.y() + ": " + stack.getCount() + " " + stack.getHoverName().getString());
        }
    }

    /**
     * One line each for the player, the table and the crate, listing only their non-empty slots.
     */
    private static void printContents(String heading, ExampleWorld world) {
        System.out.println("\n" + heading + ":");
        System.out.println("  player " + ExampleWorld.contents(world.player.getInventory()));
        System.out.println("  table  " + ExampleWorld.contents(world.table()));
        System.out.println("  crate  " + ExampleWorld.contents(world.crate()));
    }
}
