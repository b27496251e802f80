/*
 * Checks how EasyCraftingConfig.load treats the server settings file. Good values are taken,
 * out-of-range numbers are clamped, unparsable values go back to the default, and unknown or
 * malformed lines are dropped. The file is then rewritten with every key under
 * [easy_recipe_search]. The settings are static and shared, so the first test reloads the mod's
 * own file in finally to keep other tests on the defaults.
 */
package net.dalsavio.easycrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {
    @TempDir
    Path directory;

    @Test
    void readsClampsFallsBackAndRewritesTheSettingsFile() throws IOException {
        TestGame.loadMod();
        Path file = directory.resolve("easycrafting-server.toml");
        try {
            // A single key with no section header is still read.
            Files.writeString(file, "maxRecursiveDepth = 3\n");
            EasyCraftingConfig.load(directory);
            assertEquals(3, EasyCraftingConfig.MAX_RECURSIVE_DEPTH.get());

            // Comment, unknown key, a line with no key and a line with no equals sign cover the
            // ignored inputs; the others are out of range, quoted, upper-case or not a boolean.
            Files.writeString(file, String.join("\n", "# mine", "[easy_recipe_search]", "maxResults = 5", "nearbyContainerRadius = 40",
                    "craftClickDebounceTicks = -2", "maxRecursiveDepth = \"2\"", "includeBlockInventory = FALSE",
                    "excludeHotbarFromSearch = yes", "unknownKey = 1", "= 7", "noEquals"));
            EasyCraftingConfig.load(directory);

            // Worked numbers: maxResults 5 is raised to 16, radius 40 is lowered to 16, and
            // debounce -2 is raised to 0.
            assertEquals(16, EasyCraftingConfig.MAX_RESULTS.get());
            assertEquals(16, EasyCraftingConfig.NEARBY_CONTAINER_RADIUS.get());
            assertEquals(0, EasyCraftingConfig.CRAFT_CLICK_DEBOUNCE_TICKS.get());
            // Bad input falls back to the default, not to the value loaded before.
            assertEquals(6, EasyCraftingConfig.MAX_RECURSIVE_DEPTH.get());
            // FALSE is read as false regardless of case; "yes" also ends false.
            assertFalse(EasyCraftingConfig.INCLUDE_BLOCK_INVENTORY.get());
            assertFalse(EasyCraftingConfig.EXCLUDE_HOTBAR_FROM_SEARCH.get());
            List<String> rewritten = Files.readAllLines(file);
            // The section after the header holds all fifteen keys in this fixed order, with the
            // clamped and default values.
            assertEquals(List.of("maxRecursiveDepth = 6", "maxRecipePasses = 16", "maxResults = 16", "maxCraftPlanSteps = 512",
                    "maxRecipesPerRefresh = 10000", "refreshDebounceTicks = 8", "craftClickDebounceTicks = 0", "maxRecipeSearchMillis = 0",
                    "excludeHotbarFromSearch = false", "includeBlockInventory = false", "includeNearbyContainers = true",
                    "nearbyContainerRadius = 16", "enableServerRecipeCache = true", "skipSpecialRecipes = false", "updateOnMenuOpen = true"),
                    rewritten.subList(rewritten.indexOf("[easy_recipe_search]") + 1, rewritten.size()));
            // Neither the user's "# mine" comment nor unknownKey survives the rewrite.
            assertTrue(rewritten.stream().noneMatch(line -> line.contains("mine") || line.contains("unknownKey")));
        } finally {
            EasyCraftingConfig.load(FMLPaths.CONFIGDIR.get());
        }
        // After the restore, maxResults is 2048 again, the value in the mod's own file.
        assertEquals(2048, EasyCraftingConfig.MAX_RESULTS.get());
    }

    @Test
    void aMissingFileIsWrittenWithTheCurrentValues() throws IOException {
        TestGame.loadMod();
        // The nested directories do not exist yet, so load has to create them before writing.
        Path nested = directory.resolve("new/config");
        EasyCraftingConfig.load(nested);
        // The radius written is 8, the value current after the other test's restore, not the 16
        // that test wrote.
        assertTrue(Files.readString(nested.resolve("easycrafting-server.toml")).contains("nearbyContainerRadius = 8\n"));
    }
}
