/*
 * Holds the server tunables as static ConfigValue objects. Each has a key, a default and a parse
 * rule that either clamps integers or accepts only true or false. load reads a flat key = value
 * file from the given directory, hands each known key's text to its ConfigValue, and then rewrites
 * the file with every current value in declaration order. A value that fails to parse reverts to
 * its default rather than stopping the load. An I/O failure is printed to standard error and keeps
 * whatever was parsed before it.
 */
package net.dalsavio.easycrafting;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class EasyCraftingConfig {
    /**
     * Integer values are raised to their minimum but have no upper bound; for example
     * maxRecursiveDepth = 0 in the file loads as 1.
     */
    public static final ConfigValue<Integer> MAX_RECURSIVE_DEPTH =
            integer("maxRecursiveDepth", 6, 1);
    public static final ConfigValue<Integer> MAX_RECIPE_PASSES =
            integer("maxRecipePasses", 16, 1);
    public static final ConfigValue<Integer> MAX_RESULTS =
            integer("maxResults", 2048, 16);
    public static final ConfigValue<Integer> MAX_CRAFT_PLAN_STEPS =
            integer("maxCraftPlanSteps", 512, 32);
    public static final ConfigValue<Integer> MAX_RECIPES_PER_REFRESH =
            integer("maxRecipesPerRefresh", 10_000, 64);
    public static final ConfigValue<Integer> REFRESH_DEBOUNCE_TICKS =
            integer("refreshDebounceTicks", 8, 0);
    public static final ConfigValue<Integer> CRAFT_CLICK_DEBOUNCE_TICKS =
            integer("craftClickDebounceTicks", 4, 0);
    public static final ConfigValue<Integer> MAX_RECIPE_SEARCH_MILLIS =
            integer("maxRecipeSearchMillis", 0, 0);
    public static final ConfigValue<Boolean> EXCLUDE_HOTBAR_FROM_SEARCH =
            bool("excludeHotbarFromSearch", false);
    public static final ConfigValue<Boolean> INCLUDE_BLOCK_INVENTORY =
            bool("includeBlockInventory", true);
    public static final ConfigValue<Boolean> INCLUDE_NEARBY_CONTAINERS =
            bool("includeNearbyContainers", true);
    /**
     * Clamped at both ends, so 20 loads as 16 and -3 loads as 0.
     */
    public static final ConfigValue<Integer> NEARBY_CONTAINER_RADIUS =
            rangedInteger("nearbyContainerRadius", 8, 0, 16);
    public static final ConfigValue<Boolean> ENABLE_SERVER_RECIPE_CACHE =
            bool("enableServerRecipeCache", true);
    public static final ConfigValue<Boolean> SKIP_SPECIAL_RECIPES =
            bool("skipSpecialRecipes", false);
    public static final ConfigValue<Boolean> UPDATE_ON_MENU_OPEN =
            bool("updateOnMenuOpen", true);

    /**
     * Must stay declared before the static block, because static initializers run in text order
     * and that block fills this map.
     */
    private static final Map<String, ConfigValue<?>> VALUES = new LinkedHashMap<>();

    // Register every value by key, in declaration order, for parsing and writing.
    static {
        // A value left out of this list is neither read from nor written to the file and keeps its
        // default.
        List.<ConfigValue<?>>of(MAX_RECURSIVE_DEPTH, MAX_RECIPE_PASSES, MAX_RESULTS, MAX_CRAFT_PLAN_STEPS,
                MAX_RECIPES_PER_REFRESH, REFRESH_DEBOUNCE_TICKS, CRAFT_CLICK_DEBOUNCE_TICKS, MAX_RECIPE_SEARCH_MILLIS,
                EXCLUDE_HOTBAR_FROM_SEARCH, INCLUDE_BLOCK_INVENTORY, INCLUDE_NEARBY_CONTAINERS, NEARBY_CONTAINER_RADIUS,
                ENABLE_SERVER_RECIPE_CACHE, SKIP_SPECIAL_RECIPES, UPDATE_ON_MENU_OPEN)
                .forEach(value -> VALUES.put(value.key, value));
    }

    private EasyCraftingConfig() {
    }

    public static void load(final Path configDirectory) {
        final Path file = configDirectory.resolve("easycrafting-server.toml");
        try {
            Files.createDirectories(configDirectory);
            // A missing file skips parsing, so every value keeps its default and the write below
            // creates the file.
            if (Files.exists(file)) {
                for (final String raw : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    final String line = raw.strip();
                    // Section headers are skipped, not tracked, so a key is recognised under any
                    // header.
                    if (line.isEmpty() || line.startsWith("#") || line.startsWith("[")) {
                        continue;
                    }
                    final int equals = line.indexOf('=');
                    // indexOf gives -1 when there is no '=' and 0 for an empty key, and both kinds
                    // of line are skipped.
                    if (equals < 1) {
                        continue;
                    }
                    final String key = line.substring(0, equals).strip();
                    final String value = line.substring(equals + 1).strip();
                    // Unknown keys are ignored and drop out of the file on rewrite; a key repeated
                    // later in the file overwrites the earlier one.
                    final ConfigValue<?> setting = VALUES.get(key);
                    if (setting != null) {
                        setting.parse(value);
                    }
                }
            }
            // The rewrite stores parsed values, not raw text, so an entry such as maxResults = 5
            // is saved back as 16 and a bad entry as its default.
            write(file);
        } catch (final IOException error) {
            System.err.println("[easy crafting] Unable to load configuration: " + error.getMessage());
        }
    }

    private static void write(final Path file) throws IOException {
        final StringBuilder out = new StringBuilder();
        out.append("# easy crafting - Minecraft 1.21.1\n");
        out.append("# This file is shared by the Forge, NeoForge and Fabric variants.\n\n");
        out.append("[easy_recipe_search]\n");
        for (final ConfigValue<?> value : VALUES.values()) {
            // Integer and Boolean print in the same form their parsers accept, so the written file
            // loads back unchanged.
            out.append(value.key).append(" = ").append(value.get()).append('\n');
        }
        Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
    }

    private static ConfigValue<Integer> integer(
            final String key,
            final int fallback,
            final int minimum
    ) {
        // parseInt throws for text such as 6.5 or an empty value, and parse turns that into the
        // default.
        return new ConfigValue<>(key, fallback, raw -> Math.max(minimum, Integer.parseInt(raw)));
    }

    private static ConfigValue<Integer> rangedInteger(
            final String key,
            final int fallback,
            final int minimum,
            final int maximum
    ) {
        return new ConfigValue<>(
                key,
                fallback,
                raw -> Math.max(minimum, Math.min(maximum, Integer.parseInt(raw)))
        );
    }

    private static ConfigValue<Boolean> bool(final String key, final boolean fallback) {
        return new ConfigValue<>(key, fallback, raw -> {
            // Anything but true or false in any letter case throws, because Boolean.parseBoolean
            // alone would quietly read a typo such as yes as false.
            final String normalized = raw.toLowerCase(Locale.ROOT);
            if (!normalized.equals("true") && !normalized.equals("false")) {
                throw new IllegalArgumentException();
            }
            return Boolean.parseBoolean(normalized);
        });
    }

    public static final class ConfigValue<T> {
        private final String key;
        private final T fallback;
        private final Parser<T> parser;
        /**
         * volatile, so a value stored by load is visible to other threads that later call get.
         */
        private volatile T value;

        private ConfigValue(final String key, final T fallback, final Parser<T> parser) {
            this.key = key;
            this.fallback = fallback;
            this.parser = parser;
            this.value = fallback;
        }

        public T get() {
            return this.value;
        }

        /**
         * Any RuntimeException resets the value to the default, not to the prior value, so a later
         * bad line for a key undoes an earlier good one.
         */
        private void parse(final String raw) {
            try {
                this.value = this.parser.parse(raw);
            } catch (final RuntimeException ignored) {
                this.value = this.fallback;
            }
        }
    }

    @FunctionalInterface
    private interface Parser<T> {
        T parse(String raw);
    }
}
