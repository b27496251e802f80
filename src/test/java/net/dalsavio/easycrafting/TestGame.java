package net.dalsavio.easycrafting;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.dalsavio.easycrafting.example.ExampleWorld;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod can be constructed only once per JVM, so every test shares this load; each test then
 * builds its own ExampleWorld.
 */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    /**
     * 300 items, each made from one oak log, for lists longer than a page and a screen.
     */
    public static final List<Item> MANY_ITEMS = IntStream.range(0, 300)
            .mapToObj(i -> Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(String.format("test_item_%03d", i)),
                    new Item(new Item.Properties())))
            .toList();

    private TestGame() {
    }

    public static void loadMod() {
        ExampleWorld.loadMod(GAME_DIR);
    }

    public static ExampleWorld world(List<RecipeHolder<?>> recipes) {
        loadMod();
        return new ExampleWorld(recipes);
    }

    public static ExampleWorld world() {
        return world(ExampleWorld.recipes());
    }

    /**
     * Right-clicks the table and waits for the recipe list.
     */
    public static ExampleWorld open(ExampleWorld world) {
        world.useTable();
        world.settle();
        return world;
    }

    public static List<RecipeHolder<?>> manyRecipes() {
        return MANY_ITEMS.stream().<RecipeHolder<?>>map(item -> ExampleWorld.recipe(BuiltInRegistries.ITEM.getKey(item).getPath(),
                new ShapelessRecipe(new ItemStack(item), NonNullList.of(Ingredient.EMPTY, Ingredient.of(ExampleWorld.OAK_LOG))))).toList();
    }

    public static List<Item> gridItems(ExampleWorld world) {
        return world.grid().stream().map(cell -> ((ItemStack) cell.subject()).getItem()).toList();
    }

    public static int count(Container container, Item item) {
        return IntStream.range(0, container.getContainerSize())
                .filter(slot -> container.getItem(slot).getItem() == item)
                .map(slot -> container.getItem(slot).getCount()).sum();
    }

    /**
     * Runs body with the given lines in the server settings file, then loads the mod's own file
     * (which holds the defaults) again.
     */
    public static void withSettings(String settings, Runnable body) {
        try {
            Path directory = Files.createTempDirectory("easycrafting-settings");
            Files.writeString(directory.resolve("easycrafting-server.toml"), settings);
            EasyCraftingConfig.load(directory);
            body.run();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } finally {
            EasyCraftingConfig.load(FMLPaths.CONFIGDIR.get());
        }
    }
}
