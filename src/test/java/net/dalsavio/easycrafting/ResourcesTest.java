/*
 * Reads files as text and checks several links: translation keys used in the sources against
 * en_us.json, the blockstate through its models to their textures, the item model, GUI texture and
 * loot table, and the mod id in neoforge.mods.toml against EasyCraftingMod.MOD_ID. read fails the
 * test on any missing resource.
 */
package net.dalsavio.easycrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Looks the mod's resources up on the class path as the game does: "namespace:path" names
 * assets/namespace/kind/path.
 */
class ResourcesTest {
    /**
     * Matches quoted lowercase ids with a colon, such as "easycrafting:block/easy_crafting_table",
     * capturing the text between the quotes.
     */
    private static final Pattern QUOTED_VALUE = Pattern.compile("\"([a-z_]+:[a-z_/]+)\"");

    @Test
    void everyTranslatedKeyInTheCodeHasAnEnglishName() throws IOException {
        TestGame.loadMod();
        String lang = read("assets/easycrafting/lang/en_us.json");
        // Starts from the block's description id, which does not appear as a translatable literal,
        // then adds every key found in the main sources.
        Set<String> keys = new HashSet<>(List.of(ModRegistry.block().getDescriptionId()));
        try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
            for (Path source : sources.filter(path -> path.toString().endsWith(".java")).toList()) {
                // Only literal keys passed straight to translatable("...") are found; a key built
                // at run time is not.
                Matcher matcher = Pattern.compile("translatable\\(\"([^\"]+)\"\\)").matcher(Files.readString(source));
                while (matcher.find()) keys.add(matcher.group(1));
            }
        }
        // More than three keys shows the scan actually found sources, so an empty walk cannot
        // pass.
        assertTrue(keys.size() > 3);
        // A plain text search for "key": stands in for parsing the JSON.
        for (String key : keys) assertTrue(lang.contains("\"" + key + "\":"), "no en_us name for " + key);
    }

    @Test
    void theTableRendersFromItsBlockstateModelsAndTextures() throws IOException {
        List<String> models = values(read("assets/easycrafting/blockstates/easy_crafting_table.json"));
        assertFalse(models.isEmpty());
        for (String model : models) {
            List<String> textures = values(read(asset(model, "models", ".json")));
            assertFalse(textures.isEmpty());
            // read fails the test if a texture file is missing, so no return value is needed.
            for (String texture : textures) read(asset(texture, "textures", ".png"));
        }
        assertEquals(List.of("easycrafting:block/easy_crafting_table"), values(read("assets/easycrafting/models/item/easy_crafting_table.json")));
        read("assets/easycrafting/textures/gui/easycraftinggui.png");
        // The loot table must name the table's own id.
        assertTrue(read("data/easycrafting/loot_table/blocks/easy_crafting_table.json").contains("\"easycrafting:easy_crafting_table\""));
    }

    @Test
    void theModsTomlNamesTheModId() throws IOException {
        Matcher modId = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(read("META-INF/neoforge.mods.toml"));
        assertTrue(modId.find());
        assertEquals(EasyCraftingMod.MOD_ID, modId.group(1));
    }

    private static List<String> values(String json) {
        // minecraft: ids point at vanilla resources that are not in the mod's files, so they are
        // skipped.
        return QUOTED_VALUE.matcher(json).results().map(match -> match.group(1))
                .filter(value -> !value.startsWith("minecraft:")).toList();
    }

    private static String asset(String id, String kind, String extension) {
        int colon = id.indexOf(':');
        // Example: "easycrafting:block/easy_crafting_table" with "models" and ".json" gives
        // assets/easycrafting/models/block/easy_crafting_table.json; an id with no colon makes
        // substring throw.
        return "assets/" + id.substring(0, colon) + "/" + kind + "/" + id.substring(colon + 1) + extension;
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = ResourcesTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertNotNull(in, "missing resource " + resource);
            // ISO_8859_1 maps every byte to one character, so binary PNGs read without error and
            // ASCII searches still work.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
