/*
 * Checks which nearby containers feed the crafting search and its payment, and when a stonecutter
 * counts as near. Each test builds the example world through TestGame and places crates with fill.
 * It then reads what the resolver sees through snapshotInventory, a result click or
 * hasNearbyStonecutter, with settings changed only for the span of a withSettings lambda.
 */
package net.dalsavio.easycrafting.crafting;

import static net.dalsavio.easycrafting.example.ExampleWorld.CRATE_BLOCK;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_LOG;
import static net.dalsavio.easycrafting.example.ExampleWorld.OAK_PLANKS;
import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static net.dalsavio.easycrafting.example.ExampleWorld.STONE;
import static net.dalsavio.easycrafting.example.ExampleWorld.STONECUTTER_POS;
import static net.dalsavio.easycrafting.example.ExampleWorld.SUGAR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import net.dalsavio.easycrafting.TestGame;
import net.dalsavio.easycrafting.example.ExampleWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/**
 * The table stands at (-1, 64, -1), in chunk (-1, -1); the radius is 8.
 */
class NearbyStorageTest {
    /**
     * The stick crate at (-8, 64, -2) is 7 across and 1 deep from the table, about 7.07 away, in
     * chunk (-1, -1). The stone crate at (5, 69, -1) is 6 across and 5 up, about 7.81 away, in
     * chunk (0, -1). The sugar crate one block higher is 6 and 6 away, about 8.49, just past the
     * radius of 8, so sugar is missing from the expected set.
     */
    @Test
    void containersCountInsideTheSphereOnBothSidesOfAChunkBorder() {
        ExampleWorld world = TestGame.world();
        world.crate().setItem(0, new ItemStack(OAK_PLANKS));
        fill(world, new BlockPos(-8, 64, -2), STICK);
        fill(world, new BlockPos(5, 69, -1), STONE);
        fill(world, new BlockPos(5, 70, -1), SUGAR);

        assertEquals(Set.of(OAK_PLANKS, STICK, STONE), nearbyItems(world));
        // Either setting turns the whole scan off, so even the example's crate with its planks
        // drops out.
        TestGame.withSettings("nearbyContainerRadius = 0", () -> assertEquals(Set.of(), nearbyItems(world)));
        TestGame.withSettings("includeNearbyContainers = false", () -> assertEquals(Set.of(), nearbyItems(world)));
    }

    @Test
    void containersArePaidFromInTheOrderTheyAreFound() {
        ExampleWorld world = TestGame.world();
        world.crate().setItem(0, new ItemStack(OAK_LOG));
        fill(world, new BlockPos(-8, 64, -2), OAK_LOG);
        TestGame.open(world);

        // The player holds no logs, so the one log that pays for the four planks has to come from
        // a crate.
        world.clickResult(OAK_PLANKS, false);

        // Chunk (-1, -1) is scanned before chunk (0, 0), where the example's crate stands.
        assertEquals(0, TestGame.count((ExampleWorld.Crate) world.level.getBlockEntity(new BlockPos(-8, 64, -2)), OAK_LOG));
        assertEquals(1, TestGame.count(world.crate(), OAK_LOG));
        assertEquals(4, TestGame.count(world.player.getInventory(), OAK_PLANKS));
    }

    @Test
    void aStonecutterCountsOnlyWhileItStandsInsideTheSphere() {
        ExampleWorld world = TestGame.world();
        assertTrue(RecipeResolver.hasNearbyStonecutter(world.player, world.table()));

        world.level.setBlockAndUpdate(STONECUTTER_POS, Blocks.AIR.defaultBlockState());
        assertFalse(RecipeResolver.hasNearbyStonecutter(world.player, world.table()));
        // (5, 64, 5) is 6 and 6 from the table, about 8.49 away and outside the radius, while (5,
        // 64, 4) is 6 and 5 away, about 7.81, and inside it.
        world.level.setBlockAndUpdate(new BlockPos(5, 64, 5), Blocks.STONECUTTER.defaultBlockState());
        assertFalse(RecipeResolver.hasNearbyStonecutter(world.player, world.table()));
        world.level.setBlockAndUpdate(new BlockPos(5, 64, 4), Blocks.STONECUTTER.defaultBlockState());
        assertTrue(RecipeResolver.hasNearbyStonecutter(world.player, world.table()));
    }

    /**
     * Puts a crate block at pos and one of the item in its first slot; the block entity is read
     * back after setBlockAndUpdate has placed the block.
     */
    private static void fill(ExampleWorld world, BlockPos pos, Item item) {
        world.level.setBlockAndUpdate(pos, CRATE_BLOCK.defaultBlockState());
        ((ExampleWorld.Crate) world.level.getBlockEntity(pos)).setItem(0, new ItemStack(item));
    }

    /**
     * Keeps only the item types of the stacks taken from nearby containers, so counts, order and
     * duplicates play no part in the comparison.
     */
    private static Set<Item> nearbyItems(ExampleWorld world) {
        return RecipeResolver.snapshotInventory(world.player, world.table()).nearbyStacks().stream()
                .map(ItemStack::getItem).collect(Collectors.toSet());
    }
}
