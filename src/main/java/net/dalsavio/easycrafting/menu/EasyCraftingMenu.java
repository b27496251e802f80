/*
 * Crafting-block menu with 18 block slots followed by the player's 27 main and 9 hotbar slots,
 * plus button handling that crafts entries from a recipe list. A refresh snapshots recipes and
 * inventory, searches on a worker, then returns to the server thread to store the results and send
 * them in pages. Craft clicks only select from those stored results by index. A generation counter
 * and a removed flag make stale searches drop their output.
 */
package net.dalsavio.easycrafting.menu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import net.dalsavio.easycrafting.EasyCraftingConfig;
import net.dalsavio.easycrafting.ModRegistry;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.crafting.CachedRecipe;
import net.dalsavio.easycrafting.crafting.RecipeCache;
import net.dalsavio.easycrafting.crafting.RecipeResolver;
import net.dalsavio.easycrafting.crafting.RecipeWorkExecutor;
import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.dalsavio.easycrafting.platform.ModPlatform;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EasyCraftingMenu extends AbstractContainerMenu {
    /**
     * Entries per results payload; 600 results go out as pages 0-255, 256-511 and 512-599.
     */
    private static final int RESULT_PAGE_SIZE = 256;
    public static final int BLOCK_SLOT_COUNT = 18;

    /**
     * Menu slot indices follow the order slots are added: block 0-17, main inventory 18-44, hotbar
     * 45-53; the END values are exclusive bounds.
     */
    public static final int PLAYER_MAIN_START = BLOCK_SLOT_COUNT;
    public static final int PLAYER_MAIN_END = PLAYER_MAIN_START + 27;
    public static final int HOTBAR_START = PLAYER_MAIN_END;
    public static final int HOTBAR_END = HOTBAR_START + 9;
    public static final int REFRESH_BUTTON_ID = 9000;

    // Button IDs at or above this offset request crafting the maximum for the index below the offset.
    public static final int CRAFT_MAX_BUTTON_OFFSET = 100000;

    private final EasyCraftingBlockEntity blockEntity;
    private final Container blockInventory;
    private final ContainerLevelAccess access;
    private final BlockPos blockPos;
    /**
     * Results last sent to the player, indexed by the entry index in the payload; emptied when a
     * search starts, so clicks made during a search find nothing.
     */
    private List<RecipeResolver.PlannedRecipeResult> serverResults = List.of();
    /**
     * Bumped by each new search and on removal; a search whose captured value no longer matches
     * treats itself as cancelled.
     */
    private final AtomicInteger searchGeneration = new AtomicInteger();
    private volatile boolean removedFromPlayer = false;
    private volatile Future<?> currentSearchTask = null;
    /**
     * Id and game time of the last successful craft click, used for debouncing; the -1 matches no
     * id that reaches the check, since negative ids are rejected first.
     */
    private int lastCraftButton = -1;
    private long lastCraftGameTime = Long.MIN_VALUE;

    public EasyCraftingMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, extraData.readBlockPos()));
    }

    public EasyCraftingMenu(int containerId, Inventory playerInventory, BlockPos pos) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, pos));
    }

    /**
     * Returns null when the position holds no block entity of this type, which the main
     * constructor tolerates.
     */
    private static EasyCraftingBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        return blockEntity instanceof EasyCraftingBlockEntity be ? be : null;
    }

    public EasyCraftingMenu(int containerId, Inventory playerInventory, EasyCraftingBlockEntity blockEntity) {
        super(ModRegistry.menu(), containerId);
        this.blockEntity = blockEntity;
        // Without a block entity, the menu falls back to position zero, a blank 18-slot container
        // and the null level access, so the slot layout stays the same.
        this.blockPos = blockEntity == null ? BlockPos.ZERO : blockEntity.getBlockPos();
        this.blockInventory = blockEntity == null ? new SimpleContainer(BLOCK_SLOT_COUNT) : blockEntity;
        this.access = blockEntity == null || blockEntity.getLevel() == null
                ? ContainerLevelAccess.NULL
                : ContainerLevelAccess.create(blockEntity.getLevel(), blockEntity.getBlockPos());

        addBlockInventorySlots();
        addPlayerInventorySlots(playerInventory);
        addPlayerHotbarSlots(playerInventory);
    }

    private void addBlockInventorySlots() {
        int startX = 8;
        int startY = 112;
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 9; col++) {
                // Two rows of nine at 18-pixel spacing; slot 10 is row 1, column 1, at x 26 and y
                // 130.
                int slot = col + row * 9;
                addSlot(new Slot(blockInventory, slot, startX + col * 18, startY + row * 18));
            }
        }
    }

    private void addPlayerInventorySlots(Inventory playerInventory) {
        int startX = 8;
        int startY = 112 + 40;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 are the main rows; the +9 skips the hotbar indices
                // 0-8.
                int slot = col + row * 9 + 9;
                addSlot(new Slot(playerInventory, slot, startX + col * 18, startY + row * 18));
            }
        }
    }

    private void addPlayerHotbarSlots(Inventory playerInventory) {
        int startX = 8;
        int startY = 112 + 40 + 59;
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, startX + col * 18, startY));
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // With the null access used when there is no block entity, the library check defaults to
        // valid.
        return stillValid(access, player, ModRegistry.block());
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts on buttons; clients and menus without a block entity report the
        // click as unhandled.
        if (!(player instanceof ServerPlayer serverPlayer) || blockEntity == null) {
            return false;
        }

        if (id == REFRESH_BUTTON_ID) {
            refreshRecipeList(serverPlayer);
            return true;
        }

        if (id < 0) {
            return false;
        }
        // Ids at or above the offset, or any craft id while isShiftKeyDown is true, craft the
        // maximum; 100003 selects index 3 in max mode.
        boolean craftMax = id >= CRAFT_MAX_BUTTON_OFFSET || serverPlayer.isShiftKeyDown();
        int recipeIndex = id >= CRAFT_MAX_BUTTON_OFFSET ? id - CRAFT_MAX_BUTTON_OFFSET : id;
        if (recipeIndex < 0) {
            return false;
        }
        // A repeated click within the debounce window returns true without crafting anything.
        if (isDuplicateCraftClick(id)) {
            return true;
        }

        RecipeResolver.PlannedRecipeResult selected = recipeIndex < serverResults.size()
                ? serverResults.get(recipeIndex)
                : null;
        // Never recompute blind indexes. Shift+click and ordinary left-click both operate
        // on the exact result/ingredient plan that the player last saw.
        if (selected == null) {
            return false;
        }
        boolean crafted;
        // Max mode tries the repeated craft first; only when that made nothing does it apply the
        // stored plan once, counting success as 1.
        if (craftMax) {
            int craftedCount = RecipeResolver.tryCraftSelectedMaximum(serverPlayer, blockEntity, selected.result());
            if (craftedCount == 0 && selected.plan() != null) {
                craftedCount += RecipeResolver.applyPlanAtomically(serverPlayer, blockEntity, selected.plan()) ? 1 : 0;
            }
            crafted = craftedCount > 0;
        } else {
            // Single mode falls back to the plan only when the direct craft fails, so the plan is
            // never applied after a direct craft succeeds.
            crafted = RecipeResolver.tryCraftSelected(serverPlayer, blockEntity, selected.result())
                    || selected.plan() != null && RecipeResolver.applyPlanAtomically(serverPlayer, blockEntity, selected.plan());
        }
        // After a craft, the click is recorded, slot changes are synced, and a new search starts
        // with keepVisibleResults set to true.
        if (crafted) {
            rememberCraftClick(id);
            broadcastChanges();
            refreshRecipeList(serverPlayer, true);
        }
        return crafted;
    }

    private boolean isDuplicateCraftClick(int id) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return false;
        }
        int debounce = EasyCraftingConfig.CRAFT_CLICK_DEBOUNCE_TICKS.get();
        if (debounce <= 0) {
            return false;
        }
        long now = blockEntity.getLevel().getGameTime();
        // With a debounce of 4 ticks and a craft at time 100, a second click on the same id is
        // dropped at 104 and goes through at 105; a debounce of zero or less disables the check.
        return id == lastCraftButton && now - lastCraftGameTime <= debounce;
    }

    private void rememberCraftClick(int id) {
        if (blockEntity == null || blockEntity.getLevel() == null) {
            return;
        }
        lastCraftButton = id;
        lastCraftGameTime = blockEntity.getLevel().getGameTime();
    }

    public void refreshRecipeList(ServerPlayer player) {
        refreshRecipeList(player, false);
    }

    /** Schedules a fresh recipe scan on a worker thread and sends the results to the player in pages. */
    private void refreshRecipeList(ServerPlayer player, boolean keepVisibleResults) {
        // Nothing runs after removal, without a block entity, or off a server level.
        if (removedFromPlayer || blockEntity == null || !(blockEntity.getLevel() instanceof ServerLevel level) || level.isClientSide()) {
            return;
        }

        // Claiming a new generation makes any running search see itself cancelled, even if the
        // Future cancel does not stop it.
        int generation = searchGeneration.incrementAndGet();
        Future<?> previousSearchTask = currentSearchTask;
        if (previousSearchTask != null) {
            previousSearchTask.cancel(true);
        }
        MinecraftServer server = level.getServer();
        // The recipe and inventory snapshots are taken before the hand-off and passed to the
        // worker; results are capped at 4096 even if the config allows more.
        boolean includeStonecutting = RecipeResolver.hasNearbyStonecutter(player, blockEntity);
        RecipeCache.RecipeSnapshot recipeSnapshot = RecipeCache.snapshot(level, includeStonecutting);
        RecipeResolver.InventorySnapshot inventorySnapshot = RecipeResolver.snapshotInventory(player, blockEntity);
        int max = Math.min(4096, EasyCraftingConfig.MAX_RESULTS.get());

        // Stored results are cleared before the searching message is sent, so craft clicks select
        // nothing until new results arrive.
        serverResults = List.of();
        ModPlatform.sendRecipeList(player,
                RecipeListPayload.searching(containerId, keepVisibleResults));

        RecipeResolver.CancellationToken cancellation =
                () -> removedFromPlayer || searchGeneration.get() != generation;
        currentSearchTask = RecipeWorkExecutor.submit(
                () -> {
                    // The token is checked after each expensive step, so a superseded search stops
                    // early.
                    List<CachedRecipe> recipes = RecipeCache.craftingRecipes(recipeSnapshot);
                    if (cancellation.isCancelled()) {
                        return;
                    }
                    List<RecipeResolver.PlannedRecipeResult> found = RecipeResolver.findReachablePlans(
                            recipes,
                            inventorySnapshot,
                            max,
                            cancellation, level);
                    if (cancellation.isCancelled()) {
                        return;
                    }
                    // Storing and sending happen on the server thread; the re-check there catches
                    // a cancellation that came while the task was queued, and drops results once
                    // the player has a different menu open.
                    server.execute(() -> {
                        if (cancellation.isCancelled() || player.containerMenu != this) {
                            return;
                        }

                        serverResults = found;
                        // An empty search still sends a single page with no entries, flagged as
                        // not continued and final.
                        if (found.isEmpty()) {
                            ModPlatform.sendRecipeList(player,
                                    RecipeListPayload.results(containerId, List.of(), false, true));
                            return;
                        }
                        for (int start = 0; start < found.size(); start += RESULT_PAGE_SIZE) {
                            int end = Math.min(found.size(), start + RESULT_PAGE_SIZE);
                            var entries = new ArrayList<RecipeListPayload.Entry>(end - start);
                            for (int i = start; i < end; i++) {
                                var result = found.get(i).result();
                                // Each entry carries its index in found, which is the index
                                // clickMenuButton looks up in serverResults.
                                entries.add(new RecipeListPayload.Entry(i, result.stack()));
                            }
                            ModPlatform.sendRecipeList(player,
                                    RecipeListPayload.results(
                                            containerId, entries, start > 0, end == found.size()));
                        }
                    });
                    // Index warming runs on the worker after the results task is posted and is
                    // skipped once the search is superseded.
                    if (!cancellation.isCancelled()) {
                        RecipeResolver.warmRecipeIndex(recipes);
                    }
                });
    }

    /** Prevents queued recipe work from touching an invalidated menu. */
    private void cancelRecipeSearch() {
        // Setting the flag and bumping the generation each cancel any token already handed to a
        // worker.
        removedFromPlayer = true;
        searchGeneration.incrementAndGet();
        Future<?> task = currentSearchTask;
        if (task != null) {
            task.cancel(true);
            currentSearchTask = null;
        }
    }

    @Override
    public void removed(Player player) {
        cancelRecipeSearch();
        super.removed(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot == null || !slot.hasItem()) {
            return copy;
        }

        ItemStack original = slot.getItem();
        copy = original.copy();
        // Block slots move into the player area starting from the last slot; player slots move
        // into the block slots starting from the first. Returning EMPTY reports that nothing
        // moved.
        if (index < BLOCK_SLOT_COUNT) {
            if (!moveItemStackTo(original, PLAYER_MAIN_START, HOTBAR_END, true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(original, 0, BLOCK_SLOT_COUNT, false)) {
            return ItemStack.EMPTY;
        }

        // A fully moved stack leaves its slot empty; a partial move only marks the slot changed.
        if (original.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        slot.onTake(player, original);
        return copy;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
