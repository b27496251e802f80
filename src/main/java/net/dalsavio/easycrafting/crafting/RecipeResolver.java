/*
 * Works out which items a player can craft from the player inventory, the crafting block's
 * container and nearby storage, and carries those crafts out. A snapshot of item counts feeds a
 * queue-based reachability search, and the sorted results of that search are cached. A selected
 * result is mapped back to its recipe through an index keyed by list identity, and a recursive
 * Planner then builds a CraftPlan of base cost and outputs. Plans are checked against copied slots
 * or live counts, then applied with a backup that restores every touched inventory if anything
 * fails. Batch crafting tries a multiplied single plan first, then repeated planning on virtual
 * counts, then one craft at a time.
 */
package net.dalsavio.easycrafting.crafting;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.IntStream;

import net.dalsavio.easycrafting.EasyCraftingConfig;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

public final class RecipeResolver {
    /**
     * Slots 0 to 35 of the player inventory are the only player slots read and written here; slots
     * 0 to 8 are treated as the hotbar when hotbar exclusion is on.
     */
    private static final int PLAYER_STORAGE_SLOT_COUNT = 36;
    /**
     * Upper bound on crafts for one maximum-craft request, applied even when the configured
     * plan-step limit is larger.
     */
    private static final int MAX_BATCH_CRAFT_ATTEMPTS = 4096;
    /**
     * Wall-clock budget of 25 ms for the repeated planning loop in tryCraftRecursiveMaximum.
     */
    private static final long MAX_RECURSIVE_BATCH_NANOS = 25_000_000L;
    /**
     * One bucket per pair of a clamped missing count (0 to 9) and a clamped ingredient count (0 to
     * 9), so the bucket index is missing * 10 + ingredients.
     */
    private static final int RECIPE_PRIORITY_BUCKETS = 100;
    /**
     * Recipe lists at least this long are scored in parallel before the sequential pass.
     */
    private static final int PARALLEL_SCORE_THRESHOLD = 8_192;
    /**
     * Pool size is the available processors minus two, clamped to 1..4. For example, 8 processors
     * give 4 threads, and 2 processors give 1, which turns parallel scoring off.
     */
    private static final ForkJoinPool SCORE_POOL = new ForkJoinPool(
            Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() - 2))
    );
    /**
     * Once this many recipe sets are indexed, the whole index cache is emptied before a new set is
     * added.
     */
    private static final int MAX_CACHED_RECIPE_SETS = 4;
    private static final int MAX_CACHED_SEARCH_RESULTS = 8;
    /**
     * Keyed by list identity, so a recipe list that is rebuilt gets a new index even if its
     * contents are equal.
     */
    private static final Map<List<CachedRecipe>, ResolverIndex> RESOLVER_INDEX_CACHE = new IdentityHashMap<>();
    /**
     * Access-ordered map, so iteration starts at the least recently used entry, and the eviction
     * loop removes that entry first.
     */
    private static final LinkedHashMap<SearchCacheKey, List<PlannedRecipeResult>> SEARCH_RESULT_CACHE =
            new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Token for callers with no cancellation of their own; only thread interruption or the
     * deadline can stop them.
     */
    private static final CancellationToken NEVER_CANCELLED = () -> false;

    private RecipeResolver() {
    }

    /**
     * Unmodifiable view of the available items: merged counts, copies of player and block slots
     * used to simulate removal and insertion, nearby stacks, and the slot indices whose stacks
     * must not be taken.
     */
    public record InventorySnapshot(Map<Item, Integer> counts, List<ItemStack> playerStacks, List<ItemStack> blockStacks,
                                    List<ItemStack> nearbyStacks, Set<Integer> protectedPlayerSlots,
                                    Set<Integer> protectedBlockSlots) {
        /**
         * Snapshot with no protected slots.
         */
        public InventorySnapshot(Map<Item, Integer> counts, List<ItemStack> playerStacks, List<ItemStack> blockStacks,
                                 List<ItemStack> nearbyStacks) {
            this(counts, playerStacks, blockStacks, nearbyStacks, Set.of(), Set.of());
        }

        /**
         * Every component is copied into an unmodifiable collection; List.copyOf and Set.copyOf
         * reject null elements, so callers must pass lists and sets without nulls.
         */
        public InventorySnapshot {
            counts = Map.copyOf(counts);
            playerStacks = List.copyOf(playerStacks);
            blockStacks = List.copyOf(blockStacks);
            nearbyStacks = List.copyOf(nearbyStacks);
            protectedPlayerSlots = Set.copyOf(protectedPlayerSlots);
            protectedBlockSlots = Set.copyOf(protectedBlockSlots);
        }

        /**
         * Snapshot with nothing available; a search over it finds nothing craftable.
         */
        static InventorySnapshot empty() {
            return new InventorySnapshot(Map.of(), List.of(), List.of(), List.of());
        }

        /**
         * Counts without slot copies; canApplyPlan refuses such snapshots because
         * canValidateStorage returns false for them.
         */
        static InventorySnapshot fromCountsOnly(Map<Item, Integer> counts) {
            return new InventorySnapshot(Map.copyOf(counts), List.of(), List.of(), List.of());
        }

        /**
         * Slot-level checks need player or block stacks; nearby stacks alone are not enough.
         */
        boolean canValidateStorage() {
            return !playerStacks.isEmpty() || !blockStacks.isEmpty();
        }
    }

    /**
     * Polled during sorting, searching and planning; returning true makes them stop early and give
     * an empty list or null.
     */
    @FunctionalInterface
    public interface CancellationToken {
        boolean isCancelled();
    }

    /**
     * Accumulates item counts in insertion order. Null items and non-positive counts are ignored,
     * so no entry is ever zero or negative.
     */
    public static final class MutableCounts {
        private final Map<Item, Integer> counts = new LinkedHashMap<>();

        public void add(Item item, int count) {
            if (item != null && count > 0) {
                counts.merge(item, count, Integer::sum);
            }
        }

        public int get(Item item) {
            return counts.getOrDefault(item, 0);
        }

        /**
         * Returns an unmodifiable copy, so later add calls do not change maps that were already
         * handed out.
         */
        public Map<Item, Integer> asMap() {
            return Map.copyOf(counts);
        }
    }

    /**
     * Discovers nearby storage once and reuses that discovery and the same copied nearby stacks
     * for counts, slot copies and protected slots, so all parts of the snapshot agree with each
     * other. A null player or block entity gives an empty snapshot.
     */
    public static InventorySnapshot snapshotInventory(ServerPlayer player, EasyCraftingBlockEntity blockEntity) {
        if (player == null || blockEntity == null) return InventorySnapshot.empty();
        NearbyItemStorage nearby = discoverNearbyStorage(player, blockEntity);
        List<ItemStack> nearbyStacks = nearby.copyStacks();
        return new InventorySnapshot(
                collectCounts(player, blockEntity, nearby, nearbyStacks),
                copyPlayerStorage(player.getInventory()),
                copyBlockStorage(blockEntity),
                nearbyStacks,
                protectedSlots(player.getInventory(), PLAYER_STORAGE_SLOT_COUNT, nearby),
                protectedSlots(blockEntity, blockEntity.getContainerSize(), nearby)
        );
    }

    /**
     * Returns only the display results and drops the plans; a level that is not a ServerLevel
     * gives an empty list.
     */
    public static List<RecipeResult> findReachable(ServerPlayer player, EasyCraftingBlockEntity blockEntity, int maxResults) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return List.of();

        List<CachedRecipe> recipes = recipesFor(serverLevel, player, blockEntity);
        return findReachablePlans(recipes, snapshotInventory(player, blockEntity), maxResults, NEVER_CANCELLED, serverLevel).stream()
                .map(PlannedRecipeResult::result)
                .toList();
    }

    /**
     * Counts-only variant with no level; its snapshot has no slot copies.
     */
    public static List<RecipeResult> findReachable(List<CachedRecipe> recipes, MutableCounts baseCounts, int maxResults, CancellationToken cancellation) {
        return findReachablePlans(recipes, InventorySnapshot.fromCountsOnly(baseCounts.asMap()), maxResults, cancellation, null).stream()
                .map(PlannedRecipeResult::result)
                .toList();
    }

    public static List<PlannedRecipeResult> findReachablePlans(List<CachedRecipe> recipes, InventorySnapshot snapshot, int maxResults, CancellationToken cancellation) {
        return findReachablePlans(recipes, snapshot, maxResults, cancellation, null);
    }

    // Estimates reachable outputs by repeatedly applying recipes to virtual item counts.
    // Recipes that cannot be crafted yet wait on the items they are missing and are re-queued
    // when one of those items is produced. `level` may be null.
    public static List<PlannedRecipeResult> findReachablePlans(List<CachedRecipe> recipes, InventorySnapshot snapshot, int maxResults, CancellationToken cancellation, ServerLevel level) {
        // Null or empty input, or a non-positive maxResults, gives an empty list before any cache
        // work is done.
        if (recipes == null || recipes.isEmpty() || snapshot == null || maxResults <= 0) return List.of();
        // The key is null when a time budget is configured, so a search cut short by the deadline
        // is never stored or served.
        SearchCacheKey cacheKey = searchCacheKey(recipes, snapshot, maxResults);
        if (cacheKey != null) {
            synchronized (SEARCH_RESULT_CACHE) {
                List<PlannedRecipeResult> cached = SEARCH_RESULT_CACHE.get(cacheKey);
                if (cached != null) {
                    // The cached list is shared between callers; it comes from toList and is
                    // unmodifiable.
                    return cached;
                }
            }
        }

        long deadline = deadlineNanos();
        LinkedHashMap<Item, PlannedRecipeResult> found = new LinkedHashMap<>();
        // Virtual counts start from the snapshot and only grow: crafted outputs are added but
        // ingredients are never subtracted. The search is therefore an optimistic estimate of what
        // is reachable, not a consistent plan.
        LinkedHashMap<Item, Integer> virtualCounts = new LinkedHashMap<>(snapshot.counts());

        // Recipes with fewer missing ingredients come first, so the early part of the queue holds
        // the recipes most likely to succeed.
        List<CachedRecipe> ordered = sortRecipesForReachability(recipes, virtualCounts, cancellation, deadline);
        // Sorting may stop early on cancellation or timeout; a partial order is discarded here
        // instead of being searched.
        if (cancelled(cancellation, deadline)) return List.of();
        RecipeSearchIndex searchIndex = resolverIndexFor(recipes).searchIndex();
        // appliedRecipes marks recipes already credited once, queuedRecipes mirrors the queue
        // contents so a recipe is never queued twice, and waitingByItem maps an item to the
        // recipes that stalled for lack of it.
        Set<CachedRecipe> appliedRecipes = new ReferenceOpenHashSet<>();
        Set<CachedRecipe> queuedRecipes = new ReferenceOpenHashSet<>();
        Map<CachedRecipe, Set<Item>> subscribedItemsByRecipe = new Reference2ObjectOpenHashMap<>();
        Map<Item, List<CachedRecipe>> waitingByItem = new Reference2ObjectOpenHashMap<>();
        ArrayDeque<CachedRecipe> queue = new ArrayDeque<>(ordered.size());
        // The initial queue follows the sorted order; null entries and repeated references are
        // skipped.
        for (CachedRecipe recipe : ordered) {
            if (recipe != null && queuedRecipes.add(recipe)) {
                queue.addLast(recipe);
            }
        }
        // maxPasses bounds how many times the drained queue is refilled with unapplied recipes;
        // with a value of 1 the loop stops the first time the queue empties.
        int maxPasses = Math.max(1, EasyCraftingConfig.MAX_RECIPE_PASSES.get());
        int configuredRetries = Math.max(1, EasyCraftingConfig.MAX_RECIPES_PER_REFRESH.get());
        // Only real craft checks count as attempts. The cap is the recipe count plus the
        // configured retry budget, saturated at Integer.MAX_VALUE; for example, 500 recipes and
        // 200 retries allow 700 attempts.
        int maxAttempts = saturatedAdd(recipes.size(), configuredRetries);
        int attempts = 0;
        int fallbackPasses = 0;
        boolean progressSinceFallback = true;

        while (attempts < maxAttempts && !cancelled(cancellation, deadline)) {
            // When the queue drains, a fallback pass re-queues every unapplied recipe, but only if
            // something was applied since the last fallback; without new items another pass could
            // find nothing new.
            if (queue.isEmpty()) {
                if (!progressSinceFallback || ++fallbackPasses >= maxPasses) break;
                progressSinceFallback = false;
                boolean enqueued = false;
                for (CachedRecipe recipe : ordered) {
                    if (!appliedRecipes.contains(recipe) && queuedRecipes.add(recipe)) {
                        queue.addLast(recipe);
                        enqueued = true;
                    }
                }
                if (!enqueued) break;
            }
            CachedRecipe recipe = queue.removeFirst();
            // Kept in step with the queue so that a later producer of a missing item can queue
            // this recipe again.
            queuedRecipes.remove(recipe);
            if (recipe == null) continue;
            // Recipes without ingredients or with an empty output are marked applied so they are
            // never tried again, and they do not use up an attempt.
            if (!recipe.hasIngredients() || recipe.outputHint().isEmpty()) {
                appliedRecipes.add(recipe);
                continue;
            }
            if (appliedRecipes.contains(recipe)) continue;

            attempts++;
            // Picks one concrete item per ingredient, preferring the item with the most units left
            // after reservation; null means at least one ingredient has no available item.
            Map<Item, Integer> oneCraftCost = chooseCostForRecipe(recipe.planningIngredients(), virtualCounts);
            if (oneCraftCost == null || oneCraftCost.isEmpty()) {
                // Recipe not directly craftable yet; subscribe to missing ingredient items.
                subscribeRecipeDependencies(recipe, searchIndex, virtualCounts, waitingByItem, subscribedItemsByRecipe);
                continue;
            }
            int crafts = maxCraftsPossible(oneCraftCost, virtualCounts);
            if (crafts <= 0) {
                subscribeRecipeDependencies(recipe, searchIndex, virtualCounts, waitingByItem, subscribedItemsByRecipe);
                continue;
            }
            // Crafts are capped at 1024 per recipe; for example, an output of 4 with 2000 possible
            // crafts adds 4 * 1024 = 4096.
            crafts = Math.min(crafts, 1024);

            ItemStack output = recipe.outputHint().copy();
            if (output.isEmpty()) continue;
            // Multiplied as a long and clamped, so a large output count times crafts cannot wrap
            // negative; the merge below also saturates.
            long produced = (long) output.getCount() * crafts;
            int safeProduced = produced > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) produced;
            Item item = output.getItem();
            virtualCounts.merge(item, safeProduced, RecipeResolver::saturatedAdd);
            // Each recipe is credited at most once per search, which bounds how much the virtual
            // counts can grow.
            appliedRecipes.add(recipe);
            progressSinceFallback = true;

            // Notify any recipes that were waiting on this item.
            List<CachedRecipe> dependents = waitingByItem.get(item);
            // Only recipes subscribed to this exact output item are queued again; other stalled
            // recipes wait for a fallback pass.
            if (dependents != null) {
                for (CachedRecipe dependent : dependents) {
                    if (!appliedRecipes.contains(dependent) && queuedRecipes.add(dependent)) queue.addLast(dependent);
                }
            }

            // Only the first recipe that yields an item is reported, so each output item appears
            // once in the results.
            if (found.containsKey(item)) continue;
            RecipeResult result = new RecipeResult(output.copy(), recipe.id());
            // Reachability results carry no plan; plans are built only when a craft is actually
            // attempted.
            found.put(item, new PlannedRecipeResult(result, null));
            // The search stops once enough distinct items are found, even if later recipes would
            // sort earlier by name.
            if (found.size() >= maxResults) break;
        }
        // The final order is alphabetical by display name, and result indices refer to this order.
        List<PlannedRecipeResult> results = found.values().stream()
                .sorted(Comparator.comparing(entry -> entry.result().stack().getHoverName().getString()))
                .limit(maxResults)
                .toList();
        // A cancelled search is not cached. The deadline is passed as Long.MAX_VALUE here because
        // cache keys exist only when no time budget is set.
        if (cacheKey != null && !cancelled(cancellation, Long.MAX_VALUE)) {
            synchronized (SEARCH_RESULT_CACHE) {
                SEARCH_RESULT_CACHE.put(cacheKey, results);
                // Evicts least recently used entries until at most eight remain.
                while (SEARCH_RESULT_CACHE.size() > MAX_CACHED_SEARCH_RESULTS) {
                    Iterator<SearchCacheKey> iterator = SEARCH_RESULT_CACHE.keySet().iterator();
                    iterator.next();
                    iterator.remove();
                }
            }
        }
        return results;
    }

    /**
     * For each ingredient, an item still available after earlier reservations is reserved.
     * Otherwise the recipe is registered under every item that could satisfy that ingredient, and
     * producing any of those items queues it again. The per-recipe set stops a recipe from being
     * added twice to one item's list across repeated subscriptions.
     */
    private static void subscribeRecipeDependencies(CachedRecipe recipe, RecipeSearchIndex searchIndex, Map<Item, Integer> counts, Map<Item, List<CachedRecipe>> waitingByItem, Map<CachedRecipe, Set<Item>> subscribedItemsByRecipe) {
        Set<Item> subscribedItems = subscribedItemsByRecipe.computeIfAbsent(recipe, ignored -> new ReferenceOpenHashSet<>());
        Map<Item, Integer> reserved = new HashMap<>();
        for (Ingredient ingredient : recipe.planningIngredients()) {
            Item available = findMatchingItemInCounts(counts, reserved, ingredient);
            if (available != null) {
                reserved.merge(available, 1, Integer::sum);
                continue;
            }
            // Subscribe to every item that could fulfill this ingredient.
            for (Item item : searchIndex.itemsFor(ingredient)) {
                if (item != null && subscribedItems.add(item)) {
                    waitingByItem.computeIfAbsent(item, ignored -> new ArrayList<>()).add(recipe);
                }
            }
        }
    }

    /**
     * The key holds the recipe list identity, a copy of the counts and the config values that
     * shape the search, so a change to those settings misses the cache.
     */
    private static SearchCacheKey searchCacheKey(List<CachedRecipe> recipes, InventorySnapshot snapshot, int maxResults) {
        if (EasyCraftingConfig.MAX_RECIPE_SEARCH_MILLIS.get() > 0) {
            return null;
        }
        return new SearchCacheKey(recipes, Map.copyOf(snapshot.counts()), maxResults,
                EasyCraftingConfig.MAX_RECIPE_PASSES.get(), EasyCraftingConfig.MAX_RECIPES_PER_REFRESH.get());
    }

    public static boolean tryCraftSelected(ServerPlayer player, EasyCraftingBlockEntity blockEntity, RecipeResult selected) {
        if (selected == null) return false;
        return tryCraftByRecipeId(player, blockEntity, selected.recipeId());
    }

    /**
     * Tries three strategies in order and returns the count from the first one that crafts
     * anything: a multiplied direct plan, then repeated planning on virtual counts applied as one
     * net plan, then single crafts until one fails. limit is the plan-step setting clamped to
     * 1..4096.
     */
    public static int tryCraftSelectedMaximum(ServerPlayer player, EasyCraftingBlockEntity blockEntity, RecipeResult selected) {
        if (selected == null || !(player.level() instanceof ServerLevel level)) return 0;
        List<CachedRecipe> recipes = recipesFor(level, player, blockEntity);
        ResolverIndex resolverIndex = resolverIndexFor(recipes);
        CachedRecipe recipe = resolverIndex.byId().get(selected.recipeId());
        if (recipe == null) return 0;

        int limit = Math.min(MAX_BATCH_CRAFT_ATTEMPTS, Math.max(1, EasyCraftingConfig.MAX_CRAFT_PLAN_STEPS.get()));
        int directBatch = tryCraftDirectMaximum(player, blockEntity, recipe, resolverIndex.searchIndex(), level, limit);
        if (directBatch > 0) return directBatch;
        int recursiveBatch = tryCraftRecursiveMaximum(player, blockEntity, recipe, resolverIndex.searchIndex(), level, limit);
        if (recursiveBatch > 0) return recursiveBatch;

        // Each single craft reads the inventory and plans again, so outputs of earlier crafts can
        // feed later ones.
        int crafted = 0;
        while (crafted < limit && tryCraftRecipe(player, blockEntity, recipe, resolverIndex.searchIndex(), level)) {
            crafted++;
        }
        return crafted;
    }

    /**
     * Plans crafts one after another against virtual counts, each plan using what earlier plans
     * left and produced, within 25 ms and the limit. The difference between the start and end
     * counts becomes one net plan, which is validated against slot copies and applied atomically;
     * if that fails, nothing is crafted and 0 is returned.
     */
    private static int tryCraftRecursiveMaximum(ServerPlayer player, EasyCraftingBlockEntity blockEntity, CachedRecipe recipe,
                                                RecipeSearchIndex index, ServerLevel level, int limit) {
        InventorySnapshot snapshot = snapshotInventory(player, blockEntity);
        Map<Item, Integer> virtualCounts = new HashMap<>(snapshot.counts());
        int crafted = 0;
        long deadline = System.nanoTime() + MAX_RECURSIVE_BATCH_NANOS;
        while (crafted < limit && System.nanoTime() < deadline) {
            // A new Planner each iteration, so each craft sees the updated virtual counts and gets
            // its own step budget.
            Planner planner = new Planner(index, virtualCounts, level, NEVER_CANCELLED, Long.MAX_VALUE);
            PlanResult next = planner.planTop(recipe);
            // Outputs with non-default components stop the loop, because the net plan rebuilds
            // outputs as plain stacks of the item and would drop that data.
            if (next == null || !hasOnlyDefaultComponentOutputs(next.plan()) || !applyPlanToCounts(virtualCounts, next.plan())) break;
            crafted++;
        }
        if (crafted == 0) {
            return 0;
        }
        CraftPlan netPlan = buildNetPlan(snapshot.counts(), virtualCounts);
        return netPlan != null && canApplyPlan(snapshot, netPlan) && applyPlanAtomically(player, blockEntity, netPlan) ? crafted : 0;
    }

    private static boolean hasOnlyDefaultComponentOutputs(CraftPlan plan) {
        for (ItemStack output : plan.outputs()) {
            if (output == null || output.isEmpty()) continue;
            if (!ItemStack.isSameItemSameComponents(output, new ItemStack(output.getItem()))) return false;
        }
        return true;
    }

    /**
     * Checks every cost entry before subtracting any, so the counts are either fully updated or
     * left untouched.
     */
    private static boolean applyPlanToCounts(Map<Item, Integer> counts, CraftPlan plan) {
        for (Map.Entry<Item, Integer> entry : plan.baseCost().entrySet()) {
            if (counts.getOrDefault(entry.getKey(), 0) < entry.getValue()) return false;
        }
        for (Map.Entry<Item, Integer> entry : plan.baseCost().entrySet()) subtractFrom(counts, entry.getKey(), entry.getValue());
        for (ItemStack output : plan.outputs()) {
            if (output == null || output.isEmpty()) continue;
            counts.merge(output.getItem(), output.getCount(), RecipeResolver::saturatedAdd);
        }
        return true;
    }

    /**
     * Items whose count fell become cost, and items whose count rose become outputs split into
     * full stacks. Example: initial {A:10} and result {A:2, B:70}, with B stacking to 64, give
     * cost {A:8} and outputs B x64 and B x6. Returns null when nothing changed.
     */
    private static CraftPlan buildNetPlan(Map<Item, Integer> initial, Map<Item, Integer> result) {
        Map<Item, Integer> cost = new HashMap<>();
        List<ItemStack> outputs = new ArrayList<>();
        Set<Item> allItems = new ReferenceOpenHashSet<>();
        allItems.addAll(initial.keySet());
        allItems.addAll(result.keySet());
        for (Item item : allItems) {
            int before = initial.getOrDefault(item, 0);
            int after = result.getOrDefault(item, 0);
            if (after < before) {
                cost.put(item, before - after);
            } else if (after > before) {
                int remaining = after - before;
                while (remaining > 0) {
                    // Split net gains into stacks no larger than the item's max stack size.
                    ItemStack stack = new ItemStack(item);
                    int moved = Math.min(stack.getMaxStackSize(), remaining);
                    stack.setCount(moved);
                    outputs.add(stack);
                    remaining -= moved;
                }
            }
        }
        return cost.isEmpty() && outputs.isEmpty() ? null : new CraftPlan(cost, outputs);
    }

    /**
     * Handles only stonecutting recipes and recipes whose class is exactly ShapedRecipe or
     * ShapelessRecipe; subclasses fail the identity check. It plans one craft, scales its cost and
     * outputs, and binary-searches for the largest multiple that fits the copied slots.
     */
    private static int tryCraftDirectMaximum(ServerPlayer player, EasyCraftingBlockEntity blockEntity,
                                             CachedRecipe recipe, RecipeSearchIndex index, ServerLevel level, int limit) {
        if (!recipe.isStonecutting()) {
            Object rawRecipe = recipe.recipe();
            if (rawRecipe == null) return 0;
            Class<?> type = rawRecipe.getClass();
            if (type != ShapedRecipe.class && type != ShapelessRecipe.class) return 0;
        }

        InventorySnapshot snapshot = snapshotInventory(player, blockEntity);
        Map<Item, Integer> directCost = chooseCostForRecipe(recipe.planningIngredients(), snapshot.counts());
        // The recipe must be craftable from stored items alone; recipes that need intermediate
        // crafting fall through to the recursive strategy.
        if (directCost == null || directCost.isEmpty()) return 0;
        Planner planner = new Planner(index, snapshot.counts(), level, NEVER_CANCELLED, Long.MAX_VALUE);
        PlanResult oneCraft = planner.planTop(recipe);
        if (oneCraft == null || oneCraft.plan().baseCost().isEmpty()) return 0;
        for (ItemStack output : oneCraft.plan().outputs()) {
            if (output == null || output.isEmpty()) continue;
            // If an output is also an ingredient, scaling the single plan would not reflect
            // outputs feeding later crafts, so this path is skipped.
            if (oneCraft.plan().baseCost().containsKey(output.getItem())) return 0;
        }
        int maximum = Math.min(limit, maxCraftsPossible(oneCraft.plan().baseCost(), snapshot.counts()));
        // A maximum of 1 returns 0, so the caller falls back to the strategies that also handle
        // single crafts.
        if (maximum <= 1) return 0;

        int low = 1;
        int high = maximum;
        int best = 0;
        CraftPlan bestPlan = null;
        // The binary search relies on smaller multiples fitting whenever a larger one fits.
        // Example with maximum 10: 5 fits, 8 fails, 6 fits, 7 fits, then low becomes 8 and passes
        // high at 7, leaving best at 7.
        while (low <= high) {
            int middle = low + (high - low) / 2;
            CraftPlan candidate = multiplyPlan(oneCraft.plan(), middle);
            if (candidate != null && canApplyPlan(snapshot, candidate)) {
                best = middle;
                bestPlan = candidate;
                low = middle + 1;
            } else {
                high = middle - 1;
            }
        }
        return best > 1 && bestPlan != null && applyPlanAtomically(player, blockEntity, bestPlan) ? best : 0;
    }

    /**
     * Scales cost and output counts, splitting outputs into stacks of at most the max stack size.
     * Returns null for a non-positive multiplier or a cost above Integer.MAX_VALUE. Example: cost
     * {A:2}, output B x4 and multiplier 20 give cost {A:40} and outputs B x64 and B x16.
     */
    private static CraftPlan multiplyPlan(CraftPlan plan, int multiplier) {
        if (plan == null || multiplier <= 0) return null;
        Map<Item, Integer> cost = new HashMap<>();
        for (Map.Entry<Item, Integer> entry : plan.baseCost().entrySet()) {
            long multiplied = (long) entry.getValue() * multiplier;
            if (multiplied > Integer.MAX_VALUE) return null;
            cost.put(entry.getKey(), (int) multiplied);
        }
        List<ItemStack> outputs = new ArrayList<>();
        for (ItemStack output : plan.outputs()) {
            if (output == null || output.isEmpty()) continue;
            long remaining = (long) output.getCount() * multiplier;
            while (remaining > 0) {
                ItemStack stack = output.copy();
                int moved = (int) Math.min(stack.getMaxStackSize(), remaining);
                stack.setCount(moved);
                outputs.add(stack);
                remaining -= moved;
            }
        }
        return new CraftPlan(cost, outputs);
    }

    /**
     * The index is resolved against a newly computed, name-sorted result list; if the inventory
     * changed since the list was shown, the index can point at a different item.
     */
    public static boolean tryCraftByResultIndex(ServerPlayer player, EasyCraftingBlockEntity blockEntity, int resultIndex) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return false;
        List<PlannedRecipeResult> results = findReachablePlans(recipesFor(serverLevel, player, blockEntity), snapshotInventory(player, blockEntity),
                EasyCraftingConfig.MAX_RESULTS.get(), NEVER_CANCELLED, serverLevel);
        if (resultIndex < 0 || resultIndex >= results.size()) return false;
        return tryCraftSelected(player, blockEntity, results.get(resultIndex).result());
    }

    public static int tryCraftByResultIndexMaximum(ServerPlayer player, EasyCraftingBlockEntity blockEntity, int resultIndex) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return 0;
        List<PlannedRecipeResult> results = findReachablePlans(recipesFor(serverLevel, player, blockEntity), snapshotInventory(player, blockEntity),
                EasyCraftingConfig.MAX_RESULTS.get(), NEVER_CANCELLED, serverLevel);
        if (resultIndex < 0 || resultIndex >= results.size()) return 0;
        return tryCraftSelectedMaximum(player, blockEntity, results.get(resultIndex).result());
    }

    // Removes the base cost from player storage, then the block, then nearby containers, and inserts all outputs.
    // Restores the captured inventory state on any failure.
    public static boolean applyPlanAtomically(ServerPlayer player, EasyCraftingBlockEntity blockEntity, CraftPlan plan) {
        // Null arguments fail without touching any inventory.
        if (player == null || blockEntity == null || plan == null) return false;
        NearbyItemStorage nearby = discoverNearbyStorage(player, blockEntity);
        InventoryBackup backup = null;
        try {
            // Live counts are checked before the backup is taken, so a plan that cannot be paid
            // returns false with nothing written.
            if (!canApplyCost(player, blockEntity, nearby, plan.baseCost())) return false;
            backup = InventoryBackup.capture(player, blockEntity, nearby);
            // removeCost can fail after shrinking some stacks, so a failure restores the backup.
            if (!removeCost(player, blockEntity, nearby, plan.baseCost())) {
                backup.restore(player, blockEntity);
                return false;
            }

            for (ItemStack output : plan.outputs()) {
                if (output == null || output.isEmpty()) continue;
                // Each output is copied because insertOutput shrinks the stack it is given; a
                // partly inserted output leaves items placed, and the restore undoes them.
                if (!insertOutput(player, blockEntity, output.copy())) {
                    backup.restore(player, blockEntity);
                    return false;
                }
            }
            blockEntity.setChanged();
            player.getInventory().setChanged();
            return true;
        } catch (Throwable error) {
            // Anything thrown after the backup exists is rolled back; before that point no
            // inventory has been changed.
            if (backup != null) backup.restore(player, blockEntity);
            return false;
        }
    }

    private static boolean tryCraftByRecipeId(ServerPlayer player, EasyCraftingBlockEntity blockEntity, String recipeId) {
        // Blank or null ids and levels that are not a ServerLevel fail before any lookup.
        if (!(player.level() instanceof ServerLevel serverLevel) || recipeId == null || recipeId.isBlank()) return false;

        List<CachedRecipe> recipes = recipesFor(serverLevel, player, blockEntity);
        ResolverIndex resolverIndex = resolverIndexFor(recipes);
        CachedRecipe selected = resolverIndex.byId().get(recipeId);
        if (selected == null) return false;

        return tryCraftRecipe(player, blockEntity, selected, resolverIndex.searchIndex(), serverLevel);
    }

    /**
     * Plans against live counts rather than a snapshot, using the same hotbar, block and
     * protection rules as collectCounts.
     */
    private static boolean tryCraftRecipe(ServerPlayer player, EasyCraftingBlockEntity blockEntity, CachedRecipe recipe, RecipeSearchIndex index, ServerLevel level) {
        Planner planner = new Planner(index, collectCounts(player, blockEntity), level, NEVER_CANCELLED, Long.MAX_VALUE);
        PlanResult plan = planner.planTop(recipe);
        return plan != null && applyPlanAtomically(player, blockEntity, plan.plan());
    }

    /**
     * Returns the cached index for this exact list instance, or builds one. When four sets are
     * already cached, the whole cache is cleared instead of evicting a single entry. byId keeps
     * the first recipe seen for each id.
     */
    private static ResolverIndex resolverIndexFor(List<CachedRecipe> recipes) {
        synchronized (RESOLVER_INDEX_CACHE) {
            ResolverIndex cached = RESOLVER_INDEX_CACHE.get(recipes);
            if (cached != null) return cached;
            if (RESOLVER_INDEX_CACHE.size() >= MAX_CACHED_RECIPE_SETS) {
                RESOLVER_INDEX_CACHE.clear();
            }
            Map<String, CachedRecipe> byId = new HashMap<>();
            for (CachedRecipe recipe : recipes) {
                if (recipe == null) continue;
                byId.putIfAbsent(recipe.id(), recipe);
            }
            ResolverIndex built = new ResolverIndex(Map.copyOf(byId), new RecipeSearchIndex(recipes));
            RESOLVER_INDEX_CACHE.put(recipes, built);
            return built;
        }
    }

    /**
     * Builds the index ahead of first use so the first search does not pay for it; null or empty
     * lists are ignored.
     */
    public static void warmRecipeIndex(List<CachedRecipe> recipes) {
        if (recipes == null || recipes.isEmpty()) return;
        resolverIndexFor(recipes);
    }

    /**
     * Drops both caches, each cleared under its own lock.
     */
    public static void clearCaches() {
        synchronized (RESOLVER_INDEX_CACHE) {
            RESOLVER_INDEX_CACHE.clear();
        }
        synchronized (SEARCH_RESULT_CACHE) {
            SEARCH_RESULT_CACHE.clear();
        }
    }

    private record ResolverIndex(Map<String, CachedRecipe> byId, RecipeSearchIndex searchIndex) {
    }

    // Lookup tables for one recipe set; per-ingredient results are cached on first use.
    private static final class RecipeSearchIndex {
        /**
         * Recipes grouped by output item, with each list sorted by ingredient count.
         */
        private final Map<Item, List<CachedRecipe>> byOutput = new Reference2ObjectOpenHashMap<>();
        /**
         * Memoised results of candidatesFor, keyed by ingredient identity.
         */
        private final Map<Ingredient, List<CachedRecipe>> candidatesByIngredient = new Reference2ObjectOpenHashMap<>();
        /**
         * Memoised item expansion of each ingredient, keyed by identity, with duplicates removed.
         */
        private final Map<Ingredient, List<Item>> itemsByIngredient = new Reference2ObjectOpenHashMap<>();
        private final List<CachedRecipe> all;

        RecipeSearchIndex(List<CachedRecipe> recipes) {
            // A null recipe list gives an empty index.
            all = recipes == null ? List.of() : recipes;
            for (CachedRecipe cachedRecipe : all) {
                if (cachedRecipe == null || cachedRecipe.outputHint().isEmpty()) continue;
                byOutput.computeIfAbsent(cachedRecipe.outputHint().getItem(), ignored -> new ArrayList<>()).add(cachedRecipe);
            }
            // List.sort is stable, so recipes with equal ingredient counts keep their order from
            // the recipe list.
            for (List<CachedRecipe> list : byOutput.values()) {
                // Recipes with fewer ingredients come first.
                list.sort(Comparator.comparingInt(r -> r.planningIngredients().size()));
            }
        }

        /**
         * Returns the recipes whose output can satisfy the ingredient: those producing any listed
         * item, plus, for custom ingredients, those whose output item passes ingredient.test.
         * Results are sorted by id and cached; the method is synchronized because one index is
         * shared by every search over the same recipe set.
         */
        synchronized List<CachedRecipe> candidatesFor(Ingredient ingredient) {
            if (ingredient == null || ingredient.isEmpty()) return List.of();
            List<CachedRecipe> cached = candidatesByIngredient.get(ingredient);
            if (cached != null) return cached;

            List<CachedRecipe> out = new ArrayList<>();
            Set<CachedRecipe> seen = new ReferenceOpenHashSet<>();
            for (Item item : itemsFor(ingredient)) {
                addCandidatesForItem(item, out, seen);
            }
            if (RecipeReflection.isCustomIngredient(ingredient)) {
                for (Map.Entry<Item, List<CachedRecipe>> entry : byOutput.entrySet()) {
                    if (!ingredient.test(new ItemStack(entry.getKey()))) continue;
                    for (CachedRecipe recipe : entry.getValue()) {
                        if (!seen.add(recipe)) continue;
                        out.add(recipe);
                    }
                }
            }
            // Sorting by id makes the candidate order independent of the order in which items were
            // listed.
            out.sort(Comparator.comparing(CachedRecipe::id));
            List<CachedRecipe> result = List.copyOf(out);
            candidatesByIngredient.put(ingredient, result);
            return result;
        }

        /**
         * Expands an ingredient into distinct non-null items in the order RecipeReflection returns
         * them, cached per ingredient.
         */
        synchronized List<Item> itemsFor(Ingredient ingredient) {
            if (ingredient == null || ingredient.isEmpty()) return List.of();
            List<Item> cached = itemsByIngredient.get(ingredient);
            if (cached != null) return cached;
            List<Item> items = new ArrayList<>();
            Set<Item> seen = new ReferenceOpenHashSet<>();
            for (Item item : RecipeReflection.itemsForIngredient(ingredient)) {
                if (item != null && seen.add(item)) items.add(item);
            }
            List<Item> result = List.copyOf(items);
            itemsByIngredient.put(ingredient, result);
            return result;
        }

        /**
         * Adds the recipes that produce item, skipping any already reached through another item.
         */
        private void addCandidatesForItem(Item item, List<CachedRecipe> out, Set<CachedRecipe> seen) {
            if (item == null) return;
            List<CachedRecipe> list = byOutput.get(item);
            if (list == null) return;
            for (CachedRecipe recipe : list) {
                if (!seen.add(recipe)) continue;
                out.add(recipe);
            }
        }
    }

    /**
     * plan is null for results from the reachability search.
     */
    public record PlannedRecipeResult(RecipeResult result, CraftPlan plan) {
    }

    public record CraftPlan(Map<Item, Integer> baseCost, List<ItemStack> outputs) {
        /**
         * Copies the cost, drops null or empty outputs and copies the rest, so later changes to
         * the planner's maps and stacks do not leak into the plan.
         */
        public CraftPlan {
            baseCost = Map.copyOf(baseCost);
            outputs = List.copyOf(outputs.stream()
                    .filter(stack -> stack != null && !stack.isEmpty())
                    .map(ItemStack::copy)
                    .toList());
        }
    }

    // Recursive planner for a single top-level craft; missing ingredients are crafted from the base counts.
    // Failed branches are rolled back through restore().
    private static final class Planner {
        private final RecipeSearchIndex index;
        private final ServerLevel level;
        private final CancellationToken cancellation;
        private final long deadline;
        /**
         * Allows at least one level of nested crafting.
         */
        private final int maxDepth;
        /**
         * At least 32 recipe attempts per planner, counted across nested calls; restore resets the
         * counter to its marked value.
         */
        private final int maxSteps;
        /**
         * Remaining stored items; every unit taken from here is also recorded in baseCost.
         */
        private final Map<Item, Integer> base;
        /**
         * Items made by nested crafts or returned as remainders; these are used before stored
         * items.
         */
        private final Map<Item, Integer> crafted = new LinkedHashMap<>();
        private final Map<Item, Integer> baseCost = new LinkedHashMap<>();
        private final List<ItemStack> outputs = new ArrayList<>();
        /**
         * Undo log of every map change, replayed backwards by restore.
         */
        private final List<MapChange> changes = new ArrayList<>();
        private int steps;

        Planner(RecipeSearchIndex index, Map<Item, Integer> baseCounts, ServerLevel level, CancellationToken cancellation, long deadline) {
            this.index = index;
            this.level = level;
            this.cancellation = cancellation;
            this.deadline = deadline;
            this.maxDepth = Math.max(1, EasyCraftingConfig.MAX_RECURSIVE_DEPTH.get());
            this.maxSteps = Math.max(32, EasyCraftingConfig.MAX_CRAFT_PLAN_STEPS.get());
            // Copied so that planning never changes the caller's counts.
            this.base = new LinkedHashMap<>(baseCounts == null ? Map.of() : baseCounts);
        }

        /**
         * Plans one craft of recipe at full depth; on success, crafted items left over are added
         * to the outputs. On failure all changes are undone and null is returned. State is kept
         * after success, and every caller here creates a new Planner for each planTop.
         */
        PlanResult planTop(CachedRecipe recipe) {
            if (recipe == null || cancelled(cancellation, deadline)) return null;
            StateMark mark = mark();
            CraftAttempt attempt = craftRecipe(recipe, true, maxDepth, new HashSet<>());
            if (attempt == null || attempt.output().isEmpty()) {
                restore(mark);
                return null;
            }
            addCraftedLeftoversToOutputs();
            CraftPlan plan = new CraftPlan(baseCost, outputs);
            return new PlanResult(attempt.output().copy(), plan);
        }

        /**
         * Takes one item for each ingredient, crafting missing ones recursively, then assembles
         * the result. active holds the recipe ids on the current path, so a recipe that needs
         * itself, directly or through others, fails instead of recursing forever. Every failure
         * restores the mark and removes the id from active.
         */
        private CraftAttempt craftRecipe(CachedRecipe recipe, boolean topLevel, int depth, Set<String> active) {
            if (recipe == null || depth < 0 || cancelled(cancellation, deadline)) return null;
            if (++steps > maxSteps) return null;
            if (!active.add(recipe.id())) return null;

            StateMark mark = mark();
            List<ItemStack> chosen = new ArrayList<>();
            // Shaped recipes use grid ingredients, with empty cells kept as EMPTY placeholders so
            // positions line up when the crafting input is rebuilt.
            List<Ingredient> ingredients = recipe.shaped() && !recipe.gridIngredients().isEmpty()
                    ? recipe.gridIngredients()
                    : recipe.ingredients();
            for (Ingredient ingredient : ingredients) {
                if (recipe.shaped() && (ingredient == null || ingredient.isEmpty())) {
                    chosen.add(ItemStack.EMPTY);
                    continue;
                }
                ItemStack consumed = consumeIngredient(ingredient, depth, active);
                if (consumed.isEmpty()) {
                    restore(mark);
                    active.remove(recipe.id());
                    return null;
                }
                chosen.add(consumed);
            }

            CraftingInput input = null;
            ItemStack result;
            // Stonecutting results come straight from the output hint, without assembling.
            if (recipe.isStonecutting()) {
                result = recipe.outputHint().copy();
            } else {
                input = RecipeReflection.inputFromChosen(recipe, chosen);
                result = assemble(recipe, input);
            }
            if (result.isEmpty()) {
                restore(mark);
                active.remove(recipe.id());
                return null;
            }
            if (input != null) {
                // Remainders go into crafted, where they can feed later ingredients or end up as
                // extra outputs.
                addCraftingRemainders(recipe, input);
            }
            // Only the top-level result goes to outputs; nested results go into crafted for the
            // parent to use.
            if (topLevel) {
                outputs.add(result.copy());
            } else {
                changeCount(crafted, result.getItem(), result.getCount());
            }
            active.remove(recipe.id());
            return new CraftAttempt(result.copy());
        }

        /**
         * Takes one matching item from crafted first, then from stored items, and otherwise crafts
         * a candidate recipe one level deeper. A candidate counts only if crafted afterwards holds
         * an item matching the ingredient; if not, its changes are undone and the next candidate
         * is tried.
         */
        private ItemStack consumeIngredient(Ingredient ingredient, int depth, Set<String> active) {
            if (ingredient == null || ingredient.isEmpty()) return ItemStack.EMPTY;

            Item direct = findMatchingItem(crafted, ingredient);
            if (direct != null) {
                consumeCrafted(direct, 1);
                return new ItemStack(direct);
            }
            direct = findMatchingItem(base, ingredient);
            if (direct != null) {
                consumeBase(direct, 1);
                return new ItemStack(direct);
            }
            // Depth 0 allows no further nested crafting.
            if (depth <= 0) return ItemStack.EMPTY;

            // Try candidates with the fewest missing ingredients first.
            List<List<CachedRecipe>> candidateBuckets = new ArrayList<>(RECIPE_PRIORITY_BUCKETS);
            // Candidates are ranked by how many of their ingredients are missing from crafted and
            // stored items, then by ingredient count, using the same bucket scheme as the
            // reachability sort.
            for (int i = 0; i < RECIPE_PRIORITY_BUCKETS; i++) candidateBuckets.add(null);
            int candidateCount = 0;
            for (CachedRecipe candidate : index.candidatesFor(ingredient)) {
                if (candidate == null) continue;
                addToPriorityBucket(candidateBuckets, candidate, candidateMissingDirectIngredients(candidate), candidate.planningIngredients().size());
                candidateCount++;
            }
            for (CachedRecipe candidate : flattenPriorityBuckets(candidateBuckets, candidateCount)) {
                // Recipes already on the current path are skipped to avoid cycles.
                if (candidate == null || active.contains(candidate.id())) continue;
                StateMark mark = mark();
                CraftAttempt craftedAttempt = craftRecipe(candidate, false, depth - 1, active);
                if (craftedAttempt != null) {
                    Item fromCrafted = findMatchingItem(crafted, ingredient);
                    if (fromCrafted != null) {
                        consumeCrafted(fromCrafted, 1);
                        return new ItemStack(fromCrafted);
                    }
                }
                restore(mark);
            }
            return ItemStack.EMPTY;
        }

        /**
         * Counts non-empty ingredients matched by neither crafted nor stored items, without
         * reserving, so two ingredients can both count as available through a single unit.
         */
        private int candidateMissingDirectIngredients(CachedRecipe recipe) {
            if (recipe == null) return Integer.MAX_VALUE / 2;
            int missing = 0;
            for (Ingredient ingredient : recipe.planningIngredients()) {
                if (ingredient == null || ingredient.isEmpty()) continue;
                if (findMatchingItem(crafted, ingredient) == null && findMatchingItem(base, ingredient) == null) {
                    missing++;
                }
            }
            return missing;
        }

        /**
         * Falls back to the output hint when there is no recipe object, when assembly returns
         * nothing, or when it throws.
         */
        private ItemStack assemble(CachedRecipe recipe, CraftingInput input) {
            if (recipe.recipe() == null) return recipe.outputHint().copy();
            try {
                ItemStack result = recipe.recipe().assemble(input, level.registryAccess());
                return result == null || result.isEmpty() ? recipe.outputHint().copy() : result.copy();
            } catch (Throwable ignored) {
                return recipe.outputHint().copy();
            }
        }

        /**
         * Errors from getRemainingItems are ignored, and the craft goes on without remainders.
         */
        private void addCraftingRemainders(CachedRecipe recipe, CraftingInput input) {
            if (recipe.recipe() == null) return;
            try {
                NonNullList<ItemStack> remainders = recipe.recipe().getRemainingItems(input);
                for (ItemStack remainder : remainders) {
                    if (remainder != null && !remainder.isEmpty()) {
                        changeCount(crafted, remainder.getItem(), remainder.getCount());
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Returns the first item in map order with a positive count that the ingredient accepts;
         * the maps here keep insertion order.
         */
        private Item findMatchingItem(Map<Item, Integer> counts, Ingredient ingredient) {
            for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
                if (entry.getValue() <= 0) continue;
                if (ingredient.test(new ItemStack(entry.getKey()))) return entry.getKey();
            }
            return null;
        }

        /**
         * Stored items taken are added to baseCost, which becomes the plan's cost.
         */
        private void consumeBase(Item item, int count) {
            changeCount(base, item, -count);
            changeCount(baseCost, item, count);
        }

        private void consumeCrafted(Item item, int count) {
            changeCount(crafted, item, -count);
        }

        /**
         * Leftovers are split into stacks of at most the max stack size. Example: a nested recipe
         * makes 4 of an item and one is used, so 3 become an extra output.
         */
        private void addCraftedLeftoversToOutputs() {
            for (Map.Entry<Item, Integer> entry : crafted.entrySet()) {
                int count = entry.getValue();
                while (count > 0) {
                    ItemStack stack = new ItemStack(entry.getKey());
                    int moved = Math.min(stack.getMaxStackSize(), count);
                    stack.setCount(moved);
                    outputs.add(stack);
                    count -= moved;
                }
            }
        }

        private StateMark mark() {
            return new StateMark(changes.size(), outputs.size(), steps);
        }

        /**
         * Undoes map changes newest first, truncates outputs and resets steps, returning the state
         * to exactly what it was at the mark.
         */
        private void restore(StateMark mark) {
            while (changes.size() > mark.changeSize()) {
                MapChange change = changes.remove(changes.size() - 1);
                if (change.previousValue() == null) {
                    change.target().remove(change.item());
                } else {
                    change.target().put(change.item(), change.previousValue());
                }
            }
            while (outputs.size() > mark.outputSize()) {
                outputs.remove(outputs.size() - 1);
            }
            steps = mark.steps();
        }

        /**
         * Records the previous value before changing it. A result of 0 or less removes the key,
         * and restore puts the key back.
         */
        private void changeCount(Map<Item, Integer> target, Item item, int delta) {
            if (target == null || item == null || delta == 0) return;
            Integer previous = target.get(item);
            int next = (previous == null ? 0 : previous) + delta;
            changes.add(new MapChange(target, item, previous));
            if (next <= 0) {
                target.remove(item);
            } else {
                target.put(item, next);
            }
        }
    }

    private record PlanResult(ItemStack output, CraftPlan plan) {
    }

    private record StateMark(int changeSize, int outputSize, int steps) {
    }

    /**
     * A null previousValue means the key was absent, and restore removes it.
     */
    private record MapChange(Map<Item, Integer> target, Item item, Integer previousValue) {
    }

    private record CraftAttempt(ItemStack output) {
    }

    // Full value-copy of inventory state taken before a plan starts so it can be restored on failure.
    private static final class InventoryBackup {
        private final List<ItemStack> player;
        private final List<ItemStack> block;
        private final NearbyItemStorage.ContainerBackup nearbyContainers;

        private InventoryBackup(List<ItemStack> player, List<ItemStack> block, NearbyItemStorage.ContainerBackup nearbyContainers) {
            this.player = player;
            this.block = block;
            this.nearbyContainers = nearbyContainers;
        }

        /**
         * Copies player slots 0 to 35, every block slot and the nearby containers.
         */
        static InventoryBackup capture(ServerPlayer player, EasyCraftingBlockEntity blockEntity, NearbyItemStorage nearby) {
            return new InventoryBackup(copyPlayerStorage(player.getInventory()), copyBlockStorage(blockEntity),
                    nearby.captureContainerBackup());
        }

        /**
         * Writes copies back so restored stacks are not shared with the backup; nearby containers
         * are restored through their own backup.
         */
        void restore(ServerPlayer player, EasyCraftingBlockEntity blockEntity) {
            Inventory inventory = player.getInventory();
            for (int i = 0; i < Math.min(PLAYER_STORAGE_SLOT_COUNT, this.player.size()); i++) inventory.setItem(i, this.player.get(i).copy());
            for (int i = 0; i < Math.min(blockEntity.getContainerSize(), block.size()); i++) blockEntity.setItem(i, block.get(i).copy());
            nearbyContainers.restore();
            inventory.setChanged();
            blockEntity.setChanged();
        }
    }

    /**
     * Without a player, a block entity or a server level, the discovery from discover(null, null)
     * is used.
     */
    private static NearbyItemStorage discoverNearbyStorage(ServerPlayer player, EasyCraftingBlockEntity blockEntity) {
        if (player == null || blockEntity == null) return NearbyItemStorage.discover(null, null);
        if (player.level() instanceof ServerLevel serverLevel) {
            return NearbyItemStorage.discoverForPlayer(serverLevel, blockEntity.getBlockPos(), player);
        }
        return NearbyItemStorage.discover(null, null);
    }

    public static boolean hasNearbyStonecutter(ServerPlayer player, EasyCraftingBlockEntity blockEntity) {
        return player != null && blockEntity != null
                && player.level() instanceof ServerLevel serverLevel
                && NearbyItemStorage.hasNearbyStonecutter(serverLevel, blockEntity.getBlockPos());
    }

    /**
     * The recipe set depends on whether a stonecutter is nearby.
     */
    private static List<CachedRecipe> recipesFor(ServerLevel level, ServerPlayer player, EasyCraftingBlockEntity blockEntity) {
        return RecipeCache.recipes(level, hasNearbyStonecutter(player, blockEntity));
    }

    private static Map<Item, Integer> collectCounts(ServerPlayer player, EasyCraftingBlockEntity blockEntity) {
        NearbyItemStorage nearby = discoverNearbyStorage(player, blockEntity);
        return collectCounts(player, blockEntity, nearby, nearby.copyStacks());
    }

    /**
     * Sums stacks from player slots 0 to 35 (9 to 35 when the hotbar is excluded), the block's
     * slots if enabled, and all nearby stacks. Player and block stacks accepted by
     * nearby.protectsStack are left out, and sums saturate at Integer.MAX_VALUE.
     */
    private static Map<Item, Integer> collectCounts(ServerPlayer player, EasyCraftingBlockEntity blockEntity, NearbyItemStorage nearby, List<ItemStack> nearbyStacks) {
        LinkedHashMap<Item, Integer> counts = new LinkedHashMap<>();
        if (player != null) {
            Inventory inventory = player.getInventory();
            boolean excludeHotbar = EasyCraftingConfig.EXCLUDE_HOTBAR_FROM_SEARCH.get();
            int start = excludeHotbar ? 9 : 0;
            for (int i = start; i < PLAYER_STORAGE_SLOT_COUNT; i++) {
                ItemStack stack = inventory.getItem(i);
                if (nearby == null || !nearby.protectsStack(stack)) addStack(counts, stack);
            }
        }
        if (EasyCraftingConfig.INCLUDE_BLOCK_INVENTORY.get() && blockEntity != null) {
            for (int i = 0; i < blockEntity.getContainerSize(); i++) {
                ItemStack stack = blockEntity.getItem(i);
                if (nearby == null || !nearby.protectsStack(stack)) addStack(counts, stack);
            }
        }
        if (nearbyStacks != null) {
            for (ItemStack stack : nearbyStacks) {
                addStack(counts, stack);
            }
        }
        return counts;
    }

    /**
     * Copies every slot, empty ones included, so list indices match slot numbers.
     */
    private static List<ItemStack> copyPlayerStorage(Inventory inventory) {
        List<ItemStack> copy = new ArrayList<>(PLAYER_STORAGE_SLOT_COUNT);
        for (int i = 0; i < PLAYER_STORAGE_SLOT_COUNT; i++) copy.add(inventory.getItem(i).copy());
        return copy;
    }

    /**
     * Indices of slots whose stacks the nearby storage protects; canApplyPlan skips these as
     * removal sources.
     */
    private static Set<Integer> protectedSlots(Container container, int size, NearbyItemStorage nearby) {
        HashSet<Integer> protectedSlots = new HashSet<>();
        for (int slot = 0; slot < size; slot++) {
            if (nearby.protectsStack(container.getItem(slot))) {
                protectedSlots.add(slot);
            }
        }
        return Set.copyOf(protectedSlots);
    }

    private static List<ItemStack> copyBlockStorage(EasyCraftingBlockEntity blockEntity) {
        List<ItemStack> copy = new ArrayList<>(blockEntity.getContainerSize());
        for (int i = 0; i < blockEntity.getContainerSize(); i++) copy.add(blockEntity.getItem(i).copy());
        return copy;
    }

    /**
     * Null and empty stacks are ignored; for example, Integer.MAX_VALUE plus 10 stays
     * Integer.MAX_VALUE.
     */
    private static void addStack(Map<Item, Integer> counts, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        counts.merge(stack.getItem(), stack.getCount(), (left, right) -> (int) Math.min(Integer.MAX_VALUE, (long) left + right));
    }

    /**
     * A setting of 0 or less means no deadline; a setting of 50 ms gives now + 50,000,000 ns.
     */
    private static long deadlineNanos() {
        int millis = EasyCraftingConfig.MAX_RECIPE_SEARCH_MILLIS.get();
        if (millis <= 0) return Long.MAX_VALUE;
        long now = System.nanoTime();
        long budget = Math.max(1L, millis) * 1_000_000L;
        return now + budget;
    }

    /**
     * True on thread interruption, on token cancellation, or once the deadline has passed.
     */
    private static boolean cancelled(CancellationToken cancellation, long deadline) {
        return Thread.currentThread().isInterrupted()
                || (cancellation != null && cancellation.isCancelled())
                || System.nanoTime() >= deadline;
    }

    /**
     * Orders recipes by clamped missing-ingredient count, then by ingredient count, through 100
     * buckets, keeping list order within each bucket. Large lists are scored in parallel first;
     * the sequential loop fills any score still at -1 and does all the bucketing.
     */
    private static List<CachedRecipe> sortRecipesForReachability(List<CachedRecipe> recipes, Map<Item, Integer> baseCounts, CancellationToken cancellation, long deadline) {
        if (recipes == null || recipes.isEmpty()) return List.of();
        List<List<CachedRecipe>> buckets = new ArrayList<>(RECIPE_PRIORITY_BUCKETS);
        for (int i = 0; i < RECIPE_PRIORITY_BUCKETS; i++) buckets.add(null);

        int n = recipes.size();
        int[] missingScores = new int[n];
        int[] ingredientCounts = new int[n];
        Arrays.fill(missingScores, -1);

        if (n >= PARALLEL_SCORE_THRESHOLD && SCORE_POOL.getParallelism() > 1) {
            try {
                SCORE_POOL.submit(() -> IntStream.range(0, n).parallel().forEach(i -> {
                    CachedRecipe r = recipes.get(i);
                    // Custom-ingredient recipes keep their -1 score here and are scored by the
                    // sequential loop.
                    if (r == null || containsCustomIngredient(r) || cancelled(cancellation, deadline)) return;
                    missingScores[i] = directMissingIngredientCount(r, baseCounts);
                    ingredientCounts[i] = r.planningIngredients().size();
                })).join();
            } catch (Throwable ignored) {
                // best-effort parallel scoring; the main loop will fill in any missing scores
            }
        }

        for (int i = 0; i < n; i++) {
            // Cancellation is checked every 256 recipes; breaking early returns only the recipes
            // bucketed so far.
            if ((i & 0xFF) == 0 && cancelled(cancellation, deadline)) break;
            CachedRecipe recipe = recipes.get(i);
            if (recipe == null) continue;
            if (missingScores[i] < 0) {
                missingScores[i] = directMissingIngredientCount(recipe, baseCounts);
                ingredientCounts[i] = recipe.planningIngredients().size();
            }
            addToPriorityBucket(buckets, recipe, missingScores[i], ingredientCounts[i]);
        }
        return flattenPriorityBuckets(buckets, recipes.size());
    }

    private static boolean containsCustomIngredient(CachedRecipe recipe) {
        for (Ingredient ingredient : recipe.planningIngredients()) {
            if (ingredient == null || ingredient.isEmpty()) continue;
            if (RecipeReflection.isCustomIngredient(ingredient)) return true;
        }
        return false;
    }

    /**
     * Example: 2 missing and 4 ingredients go to bucket 24; 15 missing is clamped to 9, so all
     * recipes missing nine or more share buckets 90 to 99.
     */
    private static void addToPriorityBucket(List<List<CachedRecipe>> buckets, CachedRecipe recipe, int missingIngredients, int ingredientCount) {
        int missing = Math.max(0, Math.min(9, missingIngredients));
        int ingredients = Math.max(0, Math.min(9, ingredientCount));
        int index = missing * 10 + ingredients;
        List<CachedRecipe> bucket = buckets.get(index);
        if (bucket == null) {
            bucket = new ArrayList<>();
            buckets.set(index, bucket);
        }
        bucket.add(recipe);
    }

    /**
     * Concatenates the buckets in index order, so lower missing counts come first.
     */
    private static List<CachedRecipe> flattenPriorityBuckets(List<List<CachedRecipe>> buckets, int expectedSize) {
        List<CachedRecipe> ordered = new ArrayList<>(expectedSize);
        for (List<CachedRecipe> bucket : buckets) {
            if (bucket == null) continue;
            ordered.addAll(bucket);
        }
        return ordered;
    }

    /**
     * Counts non-empty ingredients with no available item, reserving one unit per match so two
     * ingredients cannot both claim a single unit. A null recipe or null counts give a large score
     * that sorts last.
     */
    private static int directMissingIngredientCount(CachedRecipe recipe, Map<Item, Integer> counts) {
        if (recipe == null || counts == null) return Integer.MAX_VALUE / 2;
        int missing = 0;
        Map<Item, Integer> reserved = new HashMap<>();
        for (Ingredient ingredient : recipe.planningIngredients()) {
            if (ingredient == null || ingredient.isEmpty()) continue;
            Item match = findMatchingItemInCounts(counts, reserved, ingredient);
            if (match == null) {
                missing++;
            } else {
                reserved.merge(match, 1, Integer::sum);
            }
        }
        return missing;
    }

    /**
     * Builds the one-craft cost by matching each non-empty ingredient while treating the cost so
     * far as reserved. Example: two plank ingredients and 1 plank in counts: the first reserves
     * it, the second finds 0 left, and the whole result is null. The result is also null when no
     * ingredient is non-empty.
     */
    private static Map<Item, Integer> chooseCostForRecipe(List<Ingredient> ingredients, Map<Item, Integer> counts) {
        if (ingredients == null || ingredients.isEmpty() || counts == null || counts.isEmpty()) return null;
        Map<Item, Integer> cost = new HashMap<>();
        boolean usedAny = false;

        for (Ingredient ingredient : ingredients) {
            if (ingredient == null || ingredient.isEmpty()) continue;
            Item match = findMatchingItemInCounts(counts, cost, ingredient);
            if (match == null) return null;
            cost.merge(match, 1, Integer::sum);
            usedAny = true;
        }

        return usedAny ? cost : null;
    }

    /**
     * Among the ingredient's listed items, prefers the one with the most units left after
     * reservations, and ties keep the earlier item. Example: X at 3 and Y at 5 with 4 Y reserved
     * gives X, since 3 beats 1. Custom ingredients also test every counted item.
     */
    private static Item findMatchingItemInCounts(Map<Item, Integer> counts, Map<Item, Integer> reserved, Ingredient ingredient) {
        if (counts == null || counts.isEmpty() || ingredient == null || ingredient.isEmpty()) return null;
        Item best = null;
        int bestCount = -1;
        try {
            for (Item item : RecipeReflection.itemsForIngredient(ingredient)) {
                if (item == null) continue;
                int available = counts.getOrDefault(item, 0) - reserved.getOrDefault(item, 0);
                if (available > bestCount) {
                    best = item;
                    bestCount = available;
                }
            }
        } catch (Throwable ignored) {
            // Falls through to the custom-ingredient check below.
        }
        if (best != null && bestCount > 0) return best;
        // An ordinary ingredient with no available listed item gives null here.
        if (!RecipeReflection.isCustomIngredient(ingredient)) return null;
        for (Map.Entry<Item, Integer> entry : counts.entrySet()) {
            int count = entry.getValue() - reserved.getOrDefault(entry.getKey(), 0);
            Item item = entry.getKey();
            if (count <= 0 || item == null) continue;
            if (ingredient.test(new ItemStack(item)) && count > bestCount) {
                best = item;
                bestCount = count;
            }
        }
        return best;
    }

    /**
     * Example: cost {A:2, B:1} and counts {A:7, B:5} give min(3, 5) = 3 crafts. A cost with no
     * positive entry gives 0.
     */
    private static int maxCraftsPossible(Map<Item, Integer> oneCraftCost, Map<Item, Integer> counts) {
        if (oneCraftCost == null || oneCraftCost.isEmpty()) return 0;
        int max = Integer.MAX_VALUE;

        for (Map.Entry<Item, Integer> entry : oneCraftCost.entrySet()) {
            int needed = entry.getValue();
            if (needed <= 0) continue;
            int available = counts.getOrDefault(entry.getKey(), 0);
            max = Math.min(max, available / needed);
        }

        return max == Integer.MAX_VALUE ? 0 : max;
    }

    /**
     * Example: Integer.MAX_VALUE plus 1 stays Integer.MAX_VALUE.
     */
    private static int saturatedAdd(int a, int b) {
        long sum = (long) a + b;
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    // Validates that the plan can be satisfied by a copy of inventory without touching real inventory.
    private static boolean canApplyPlan(InventorySnapshot snapshot, CraftPlan plan) {
        // Works only on copies: it removes cost in the same order as removeCost (player, then
        // block when enabled, then nearby) and inserts outputs in the same order as insertOutput.
        // Protected slots are skipped for player and block; nearby stacks have no protected set
        // here.
        if (snapshot == null || plan == null || !snapshot.canValidateStorage()) return false;
        List<ItemStack> player = copyStacks(snapshot.playerStacks());
        List<ItemStack> block = copyStacks(snapshot.blockStacks());
        List<ItemStack> nearby = copyStacks(snapshot.nearbyStacks());

        int playerStart = EasyCraftingConfig.EXCLUDE_HOTBAR_FROM_SEARCH.get() ? 9 : 0;
        for (Map.Entry<Item, Integer> entry : plan.baseCost().entrySet()) {
            int remaining = removeFromStackList(player, entry.getKey(), entry.getValue(),
                    playerStart, Math.min(PLAYER_STORAGE_SLOT_COUNT, player.size()), snapshot.protectedPlayerSlots());
            if (remaining > 0 && EasyCraftingConfig.INCLUDE_BLOCK_INVENTORY.get()) {
                remaining = removeFromStackList(block, entry.getKey(), remaining, 0, block.size(), snapshot.protectedBlockSlots());
            }
            if (remaining > 0) {
                remaining = removeFromStackList(nearby, entry.getKey(), remaining, 0, nearby.size(), Set.of());
            }
            if (remaining > 0) return false;
        }

        for (ItemStack output : plan.outputs()) {
            if (output == null || output.isEmpty()) continue;
            if (!insertIntoCopies(player, block, output.copy())) return false;
        }
        return true;
    }

    /**
     * Takes up to amount of the item from slots start to end - 1, skipping protected slots, and
     * returns how much is still owed.
     */
    private static int removeFromStackList(List<ItemStack> stacks, Item item, int amount, int start, int end, Set<Integer> protectedSlots) {
        int remaining = amount;
        for (int i = start; i < end && remaining > 0; i++) {
            if (protectedSlots.contains(i)) continue;
            ItemStack stack = stacks.get(i);
            if (stack == null || stack.isEmpty() || stack.getItem() != item) continue;
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (stack.isEmpty()) stacks.set(i, ItemStack.EMPTY);
        }
        return remaining;
    }

    private static List<ItemStack> copyStacks(List<ItemStack> stacks) {
        List<ItemStack> copy = new ArrayList<>(stacks.size());
        for (ItemStack stack : stacks) copy.add(stack == null ? ItemStack.EMPTY : stack.copy());
        return copy;
    }

    /**
     * Same order as insertOutput: player slots 9 to 35, then block slots, then the hotbar only
     * when it is not excluded. Returns true only if every item found room.
     */
    private static boolean insertIntoCopies(List<ItemStack> player, List<ItemStack> block, ItemStack moving) {
        if (moving.isEmpty()) return true;
        insertIntoStackList(player, 9, Math.min(PLAYER_STORAGE_SLOT_COUNT, player.size()), moving);
        insertIntoStackList(block, 0, block.size(), moving);
        if (!EasyCraftingConfig.EXCLUDE_HOTBAR_FROM_SEARCH.get()) {
            insertIntoStackList(player, 0, Math.min(9, player.size()), moving);
        }
        return moving.isEmpty();
    }

    /**
     * Tops up stacks of the same item and components first, then fills empty slots. Example:
     * moving 40 with an existing 50 of 64 tops that stack up by 14 and puts 26 in the first empty
     * slot.
     */
    private static void insertIntoStackList(List<ItemStack> stacks, int start, int end, ItemStack moving) {
        for (int i = start; i < end && !moving.isEmpty(); i++) {
            ItemStack existing = stacks.get(i);
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, moving)) continue;
            int room = existing.getMaxStackSize() - existing.getCount();
            if (room <= 0) continue;
            int moved = Math.min(room, moving.getCount());
            existing.grow(moved);
            moving.shrink(moved);
        }
        for (int i = start; i < end && !moving.isEmpty(); i++) {
            ItemStack existing = stacks.get(i);
            if (!existing.isEmpty()) continue;
            int moved = Math.min(moving.getMaxStackSize(), moving.getCount());
            ItemStack placed = moving.copy();
            placed.setCount(moved);
            stacks.set(i, placed);
            moving.shrink(moved);
        }
    }

    /**
     * Changes live containers and shrinks moving; on false, some items may already be placed, and
     * the caller restores the backup.
     */
    private static boolean insertOutput(ServerPlayer player, EasyCraftingBlockEntity blockEntity, ItemStack moving) {
        if (moving.isEmpty()) return true;
        Inventory inv = player.getInventory();
        insertIntoContainer(inv, 9, PLAYER_STORAGE_SLOT_COUNT, moving);
        insertIntoContainer(blockEntity, 0, blockEntity.getContainerSize(), moving);
        if (!EasyCraftingConfig.EXCLUDE_HOTBAR_FROM_SEARCH.get()) {
            insertIntoContainer(inv, 0, 9, moving);
        }
        return moving.isEmpty();
    }

    private static void insertIntoContainer(Container container, int start, int end, ItemStack moving) {
        for (int i = start; i < end && !moving.isEmpty(); i++) {
            ItemStack existing = container.getItem(i);
            if (existing.isEmpty() || !ItemStack.isSameItemSameComponents(existing, moving)) continue;
            int room = existing.getMaxStackSize() - existing.getCount();
            if (room <= 0) continue;
            int moved = Math.min(room, moving.getCount());
            existing.grow(moved);
            moving.shrink(moved);
            container.setChanged();
        }
        for (int i = start; i < end && !moving.isEmpty(); i++) {
            ItemStack existing = container.getItem(i);
            if (!existing.isEmpty()) continue;
            int moved = Math.min(moving.getMaxStackSize(), moving.getCount());
            ItemStack placed = moving.copy();
            placed.setCount(moved);
            container.setItem(i, placed);
            moving.shrink(moved);
            container.setChanged();
        }
    }

    /**
     * Checks totals against live counts gathered the same way as the counts used for planning.
     */
    private static boolean canApplyCost(ServerPlayer player, EasyCraftingBlockEntity blockEntity, NearbyItemStorage nearby, Map<Item, Integer> cost) {
        Map<Item, Integer> available = collectCounts(player, blockEntity, nearby, nearby.copyStacks());
        for (Map.Entry<Item, Integer> entry : cost.entrySet()) {
            if (available.getOrDefault(entry.getKey(), 0) < entry.getValue()) return false;
        }
        return true;
    }

    /**
     * Takes each item from player slots, then block slots when enabled, then nearby.remove.
     * Returns false as soon as one item cannot be fully paid, possibly after partial removal.
     */
    private static boolean removeCost(ServerPlayer player, EasyCraftingBlockEntity blockEntity, NearbyItemStorage nearby, Map<Item, Integer> cost) {
        for (Map.Entry<Item, Integer> entry : cost.entrySet()) {
            int remaining = entry.getValue();
            remaining = removeItemFromContainer(player.getInventory(), entry.getKey(), remaining,
                    EasyCraftingConfig.EXCLUDE_HOTBAR_FROM_SEARCH.get() ? 9 : 0, PLAYER_STORAGE_SLOT_COUNT, nearby);
            if (remaining > 0 && EasyCraftingConfig.INCLUDE_BLOCK_INVENTORY.get()) {
                remaining = removeItemFromContainer(blockEntity, entry.getKey(), remaining, 0, blockEntity.getContainerSize(), nearby);
            }
            if (remaining > 0) {
                remaining = nearby.remove(entry.getKey(), remaining);
            }
            if (remaining > 0) return false;
        }
        return true;
    }

    /**
     * Protected stacks are skipped, and a slot that becomes empty is set to EMPTY explicitly.
     */
    private static int removeItemFromContainer(Container container, Item item, int amount, int start, int end, NearbyItemStorage nearby) {
        int remaining = amount;
        for (int i = start; i < end && remaining > 0; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty() || stack.getItem() != item || nearby.protectsStack(stack)) continue;
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
            if (stack.isEmpty()) container.setItem(i, ItemStack.EMPTY);
            container.setChanged();
        }
        return remaining;
    }

    /**
     * Ignores null items and non-positive counts.
     */
    private static void addTo(Map<Item, Integer> map, Item item, int count) {
        if (item == null || count <= 0) return;
        map.merge(item, count, Integer::sum);
    }

    /**
     * Removes the key when the count would reach zero or below.
     */
    private static void subtractFrom(Map<Item, Integer> map, Item item, int count) {
        int next = map.getOrDefault(item, 0) - count;
        if (next <= 0) {
            map.remove(item);
        } else {
            map.put(item, next);
        }
    }

    /**
     * equals compares the recipe list by identity and the counts by value; hashCode uses
     * identityHashCode for the list, so it stays consistent with equals.
     */
    private record SearchCacheKey(List<CachedRecipe> recipes, Map<Item, Integer> counts, int maxResults, int maxPasses,
                                  int maxRetries) {
        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (!(object instanceof SearchCacheKey other)) return false;
            return recipes == other.recipes
                    && maxResults == other.maxResults
                    && maxPasses == other.maxPasses
                    && maxRetries == other.maxRetries
                    && counts.equals(other.counts);
        }

        @Override
        public int hashCode() {
            int result = System.identityHashCode(recipes);
            result = 31 * result + counts.hashCode();
            result = 31 * result + maxResults;
            result = 31 * result + maxPasses;
            result = 31 * result + maxRetries;
            return result;
        }
    }
}
