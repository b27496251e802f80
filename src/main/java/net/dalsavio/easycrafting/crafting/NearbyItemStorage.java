/*
 * Gathers the item inventories near a block position, and optionally the player's own, into one
 * ordered view that crafting can count, draw from and roll back. discover scans loaded chunks
 * inside a configured sphere for block entities that expose an inventory. copyStacks and addCounts
 * read those inventories, remove extracts items in list order, and captureContainerBackup
 * snapshots them so that restore can write the captured slots back. Slot walks are capped at
 * MAX_TOTAL_SLOTS, and each instance allows MAX_EXTRACTION_CALLS extract calls across its
 * lifetime. Stacks that host an inventory themselves are recorded for protectsStack.
 */
package net.dalsavio.easycrafting.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.dalsavio.easycrafting.EasyCraftingConfig;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.platform.ModPlatform;
import net.dalsavio.easycrafting.platform.NearbyInventory;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

final class NearbyItemStorage {
    /**
     * Shared empty instance; copyStacks recognises it by identity.
     */
    private static final NearbyItemStorage EMPTY = new NearbyItemStorage(List.of());
    /**
     * Cap on the number of slots visited across all containers in one pass. Once the cap is used
     * up, the remaining containers are skipped.
     */
    private static final int MAX_TOTAL_SLOTS = 65_536;
    private static final int MAX_EXTRACTION_CALLS = 4_096;
    private final List<NearbyInventory> containers;
    // Stacks that hold an inventory themselves; compared by identity.
    private final Set<ItemStack> hostStacks = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Decremented by every extract attempt across all remove calls on this instance, so repeated
     * removals share one budget. When it runs out, remove returns the amount still missing.
     */
    private int remainingExtractions = MAX_EXTRACTION_CALLS;

    /**
     * Records each inventory's non-empty host stack and keeps only the first inventory for each
     * identity, which preserves list order.
     */
    NearbyItemStorage(List<NearbyInventory> containers) {
        ArrayList<NearbyInventory> unique = new ArrayList<>(containers.size());
        HashSet<Object> seen = new HashSet<>();

        for (NearbyInventory inventory : containers) {
            ItemStack host = inventory.hostStack();
            if (!host.isEmpty()) hostStacks.add(host);
            if (seen.add(inventory.identity())) unique.add(inventory);
        }

        this.containers = List.copyOf(unique);
    }

    /**
     * Player inventories are placed first, so remove drains them before nearby containers. When
     * the player or the level is null, only discover is used.
     */
    static NearbyItemStorage discoverForPlayer(ServerLevel level, BlockPos center, ServerPlayer player) {
        if (player == null || level == null) return discover(level, center);

        ArrayList<NearbyInventory> inventories = new ArrayList<>(ModPlatform.playerInventories(player));
        inventories.addAll(discover(level, center).containers);
        return inventories.isEmpty() ? EMPTY : new NearbyItemStorage(inventories);
    }

    /**
     * Identity lookup: only the exact instance returned by hostStack matches, and an equal copy
     * does not.
     */
    boolean protectsStack(ItemStack stack) {
        return hostStacks.contains(stack);
    }

    static NearbyItemStorage discover(ServerLevel level, BlockPos center) {
        if (level == null || center == null || !EasyCraftingConfig.INCLUDE_NEARBY_CONTAINERS.get()) return EMPTY;

        // The configured radius is clamped to 0..16, and 0 disables the scan.
        int radius = Math.max(0, Math.min(16, EasyCraftingConfig.NEARBY_CONTAINER_RADIUS.get()));
        if (radius == 0) return EMPTY;

        ArrayList<NearbyInventory> containers = new ArrayList<>();
        HashSet<Object> seen = new HashSet<>();
        long radiusSquared = (long) radius * radius;
        // The >> 4 shift floors, so negative coordinates land in the correct chunk. For example,
        // -3 >> 4 = -1, and center x 20 with radius 5 covers chunks 15>>4 = 0 through 25>>4 = 1.
        int minChunkX = (center.getX() - radius) >> 4;
        int maxChunkX = (center.getX() + radius) >> 4;
        int minChunkZ = (center.getZ() - radius) >> 4;
        int maxChunkZ = (center.getZ() + radius) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                // getChunkNow returns only chunks that are already loaded, so the scan never loads
                // or generates terrain.
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) continue;

                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    // Removed block entities and other EasyCrafting blocks are not counted as
                    // storage.
                    if (blockEntity.isRemoved() || blockEntity instanceof EasyCraftingBlockEntity) continue;

                    BlockPos pos = blockEntity.getBlockPos();
                    long dx = pos.getX() - center.getX();
                    long dy = pos.getY() - center.getY();
                    long dz = pos.getZ() - center.getZ();
                    // The distance check compares squared distances held in longs, with no square
                    // root. A block exactly at the radius is kept: with radius 5, the offset
                    // (3,4,0) gives 25, which is not greater than 25.
                    if (dx * dx + dy * dy + dz * dz > radiusSquared) continue;

                    // Vanilla Containers are wrapped directly. Any other block entity goes to the
                    // platform hook, and a null result is ignored.
                    NearbyInventory inventory = blockEntity instanceof Container container
                                                        ? new VanillaInventory(container)
                                                        : ModPlatform.nearbyInventory(level, blockEntity);
                    if (inventory != null && seen.add(inventory.identity())) containers.add(inventory);
                }
            }
        }

        return containers.isEmpty() ? EMPTY : new NearbyItemStorage(List.copyOf(containers));
    }

    /**
     * Looks for a stonecutter block inside the same sphere and under the same config gate as
     * container discovery. It checks block states, not block entities.
     */
    static boolean hasNearbyStonecutter(ServerLevel level, BlockPos center) {
        if (level == null || center == null || !EasyCraftingConfig.INCLUDE_NEARBY_CONTAINERS.get()) return false;

        int radius = Math.max(0, Math.min(16, EasyCraftingConfig.NEARBY_CONTAINER_RADIUS.get()));
        if (radius == 0) return false;

        long radiusSquared = (long) radius * radius;
        int minX = center.getX() - radius;
        int maxX = center.getX() + radius;
        int minY = center.getY() - radius;
        int maxY = center.getY() + radius;
        int minZ = center.getZ() - radius;
        int maxZ = center.getZ() + radius;
        int minChunkX = minX >> 4;
        int maxChunkX = maxX >> 4;
        int minChunkZ = minZ >> 4;
        int maxChunkZ = maxZ >> 4;
        // Section indices are clamped to the level's height, so a center near the build limits
        // cannot index outside the sections array.
        int minSectionIndex = Math.max(0, level.getSectionIndex(minY));
        int maxSectionIndex = Math.min(level.getSectionsCount() - 1, level.getSectionIndex(maxY));

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(chunkX, chunkZ);
                if (chunk == null) continue;

                LevelChunkSection[] sections = chunk.getSections();
                // Converts the world box to local 0..15 coordinates within this chunk. For
                // example, minX 10 in chunk 0 gives 10, and maxX 20 gives min(15, 20) = 15.
                int localMinX = Math.max(0, minX - (chunkX << 4));
                int localMaxX = Math.min(15, maxX - (chunkX << 4));
                int localMinZ = Math.max(0, minZ - (chunkZ << 4));
                int localMaxZ = Math.min(15, maxZ - (chunkZ << 4));

                for (int sectionIndex = minSectionIndex; sectionIndex <= maxSectionIndex; sectionIndex++) {
                    LevelChunkSection section = sections[sectionIndex];
                    // Skip sections whose palette cannot contain a stonecutter.
                    if (section == null || !section.maybeHas(state -> state.is(Blocks.STONECUTTER))) continue;

                    // World Y of the lowest block in this section.
                    int sectionMinY = level.getSectionYFromSectionIndex(sectionIndex) << 4;
                    int localMinY = Math.max(0, minY - sectionMinY);
                    int localMaxY = Math.min(15, maxY - sectionMinY);

                    for (int localY = localMinY; localY <= localMaxY; localY++) {
                        long dy = (sectionMinY + localY) - center.getY();
                        long dySquared = dy * dy;
                        for (int localZ = localMinZ; localZ <= localMaxZ; localZ++) {
                            long dz = ((chunkZ << 4) + localZ) - center.getZ();
                            long yzSquared = dySquared + dz * dz;
                            // The y and z terms are summed before the x loop, so a row outside the
                            // sphere is skipped without visiting its blocks.
                            if (yzSquared > radiusSquared) continue;

                            for (int localX = localMinX; localX <= localMaxX; localX++) {
                                long dx = ((chunkX << 4) + localX) - center.getX();
                                if (dx * dx + yzSquared > radiusSquared) continue;
                                if (section.getBlockState(localX, localY, localZ).is(Blocks.STONECUTTER)) return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Collects the non-empty results of availableStack in container order. It stops after
     * MAX_TOTAL_SLOTS slots, so the last container may be read only in part. For example, with
     * 65,500 slots already used, a 54-slot container contributes only 36.
     */
    List<ItemStack> copyStacks() {
        if (this == EMPTY) return List.of();

        ArrayList<ItemStack> stacks = new ArrayList<>();
        int remainingSlots = MAX_TOTAL_SLOTS;

        for (NearbyInventory container : containers) {
            // Negative slot counts are treated as zero.
            int size = Math.min(Math.max(0, container.slots()), remainingSlots);

            for (int slot = 0; slot < size; slot++) {
                ItemStack stack = container.availableStack(slot);
                if (!stack.isEmpty()) stacks.add(stack);
            }

            if ((remainingSlots -= size) <= 0) break;
        }

        return stacks.isEmpty() ? List.of() : List.copyOf(stacks);
    }

    /**
     * Totals are keyed by Item only, so stacks that differ in components are merged. saturatedAdd
     * keeps a total at Integer.MAX_VALUE instead of wrapping.
     */
    void addCounts(Map<Item, Integer> counts) {
        for (ItemStack stack : copyStacks()) {
            counts.merge(stack.getItem(), stack.getCount(), NearbyItemStorage::saturatedAdd);
        }
    }

    /**
     * Extracts up to amount of item in container and slot order and returns the shortfall, where 0
     * means fully satisfied. Because extract may return fewer items than requested, the inner loop
     * keeps extracting from the same slot until it yields nothing or the slot's share is met.
     */
    int remove(Item item, int amount) {
        int remaining = amount;
        int remainingSlots = MAX_TOTAL_SLOTS;

        for (NearbyInventory container : containers) {
            int size = Math.min(Math.max(0, container.slots()), remainingSlots);

            for (int slot = 0; slot < size && remaining > 0; slot++) {
                ItemStack stack = container.availableStack(slot);
                // Only the Item is compared here; the stack's components are not.
                if (stack.isEmpty() || stack.getItem() != item) continue;

                int toRemove = Math.min(remaining, stack.getCount());
                while (toRemove > 0) {
                    // Bounded number of extraction calls per storage instance.
                    if (remainingExtractions-- <= 0) return remaining;

                    ItemStack extracted = container.extract(slot, toRemove);
                    if (extracted.isEmpty()) break;
                    // The extracted stack must match the slot's item and components and must not
                    // exceed the request. Otherwise this throws, and extractions already made stay
                    // done.
                    if (!ItemStack.isSameItemSameComponents(stack, extracted) || extracted.getCount() > toRemove)
                        throw new IllegalStateException("Nearby inventory returned unexpected items");

                    toRemove -= extracted.getCount();
                    remaining -= extracted.getCount();
                }
            }

            // Uses the same slot budget as copyStacks, so remove never reaches a slot that
            // copyStacks did not list.
            if (remaining <= 0 || (remainingSlots -= size) <= 0) break;
        }

        return remaining;
    }

    /**
     * Takes one restore point per container in list order, with the same slot-budget cutoff as
     * remove. The container that crosses the budget is still included, which matches the set of
     * containers remove can touch.
     */
    ContainerBackup captureContainerBackup() {
        if (containers.isEmpty()) return ContainerBackup.EMPTY;

        ArrayList<Runnable> states = new ArrayList<>(containers.size());
        int remainingSlots = MAX_TOTAL_SLOTS;
        for (NearbyInventory container : containers) {
            states.add(container.captureRestorePoint());
            if ((remainingSlots -= Math.max(0, container.slots())) <= 0) break;
        }
        return new ContainerBackup(List.copyOf(states));
    }

    /**
     * The sum is widened to long before capping: Integer.MAX_VALUE + 1 becomes 2147483648 and is
     * returned as 2147483647.
     */
    private static int saturatedAdd(int left, int right) {
        long sum = (long) left + right;
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    static final class ContainerBackup {
        private static final ContainerBackup EMPTY = new ContainerBackup(List.of());
        private final List<Runnable> states;

        private ContainerBackup(List<Runnable> states) {
            this.states = states;
        }

        /**
         * Runs the restore points in capture order.
         */
        void restore() {
            states.forEach(Runnable::run);
        }
    }

    /**
     * Adapts a vanilla Container. Its identity is the container object itself, so a container
     * found twice is kept once.
     */
    private record VanillaInventory(Container container) implements NearbyInventory {
        @Override
        public Object identity() {
            return container;
        }

        @Override
        public int slots() {
            return container.getContainerSize();
        }

        @Override
        public ItemStack availableStack(int slot) {
            // Returns a copy, so callers cannot change the slot by editing the returned stack.
            return container.getItem(slot).copy();
        }

        @Override
        public ItemStack extract(int slot, int amount) {
            ItemStack result = container.removeItem(slot, amount);
            // Marks the container dirty only when something was actually removed.
            if (!result.isEmpty()) container.setChanged();
            return result;
        }

        @Override
        public Runnable captureRestorePoint() {
            // Copies every slot now. The restore writes copies back, so the snapshot stays
            // reusable, and it stops at the smaller of the current and captured sizes.
            ArrayList<ItemStack> stacks = new ArrayList<>(slots());
            for (int slot = 0; slot < slots(); slot++) stacks.add(container.getItem(slot).copy());
            return () -> {
                for (int slot = 0; slot < Math.min(slots(), stacks.size()); slot++)
                    container.setItem(slot, stacks.get(slot).copy());
                container.setChanged();
            };
        }
    }
}
