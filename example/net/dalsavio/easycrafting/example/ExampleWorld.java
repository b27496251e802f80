/*
 * Builds a small game for the example and the tests. Static fields register the items, a crate
 * block and its block entity type when the class loads. The constructor then starts a server whose
 * overworld holds the table, a crate and a stonecutter, next to one player joined by a client. The
 * helpers act as the player and read the screen only through what it draws into a recording
 * GuiGraphics: label() takes the last text call, and grid() takes the item calls. settle() and
 * prewarmedRecipes() poll until work on other queues or threads finishes, and throw after about
 * ten seconds.
 */
package net.dalsavio.easycrafting.example;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.mojang.serialization.MapCodec;

import net.dalsavio.easycrafting.ModRegistry;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.client.EasyCraftingScreen;
import net.dalsavio.easycrafting.crafting.CachedRecipe;
import net.dalsavio.easycrafting.crafting.RecipeCache;
import net.dalsavio.easycrafting.platform.EasyCraftingNeoForge;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The game around the mod: a few vanilla items and recipes, a crate, and a server whose overworld
 * holds the table, a crate and a stonecutter, with one player joined by a client.
 */
public final class ExampleWorld {
    /**
     * Registered under the vanilla namespace, so ids and names match the vanilla items, such as
     * minecraft:oak_log.
     */
    public static final Item OAK_LOG = item("oak_log", new Item.Properties());
    public static final Item OAK_PLANKS = item("oak_planks", new Item.Properties());
    public static final Item STICK = item("stick", new Item.Properties());
    public static final Item WOODEN_PICKAXE = item("wooden_pickaxe", new Item.Properties().stacksTo(1));
    public static final Item STONE = item("stone", new Item.Properties());
    public static final Item STONE_SLAB = item("stone_slab", new Item.Properties());
    public static final Item GLASS_BOTTLE = item("glass_bottle", new Item.Properties());
    /**
     * The glass bottle remainder is what the sugar recipe leaves behind, and the stack limit of 16
     * is what the example's two bottles count against.
     */
    public static final Item HONEY_BOTTLE = item("honey_bottle", new Item.Properties().stacksTo(16).craftRemainder(GLASS_BOTTLE));
    public static final Item SUGAR = item("sugar", new Item.Properties());
    /**
     * The crate sits in the example namespace, apart from the vanilla-named items above.
     */
    public static final Block CRATE_BLOCK = Registry.register(BuiltInRegistries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("example", "crate"), new CrateBlock(BlockBehaviour.Properties.of()));
    /**
     * The type ties Crate's constructor to CRATE_BLOCK; build is given null where no data-fixer
     * type applies.
     */
    public static final BlockEntityType<Crate> CRATE = BlockEntityType.Builder.of(Crate::new, CRATE_BLOCK).build(null);

    /**
     * With the player at (0.5, 64, -0.5), the crate's centre is 2 blocks off on both x and z, and
     * the stonecutter's centre is 1 block off on x and 4 on z, one level higher.
     */
    public static final BlockPos TABLE_POS = new BlockPos(-1, 64, -1);
    public static final BlockPos CRATE_POS = new BlockPos(2, 64, 1);
    public static final BlockPos STONECUTTER_POS = new BlockPos(-1, 65, 3);

    /**
     * Guarded by the synchronized loadMod, so parallel callers load the mod at most once.
     */
    private static boolean modLoaded;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final Minecraft client;

    /**
     * A started server with the given recipes; its player stands beside the table.
     */
    public ExampleWorld(List<RecipeHolder<?>> recipes) {
        // The recipes go to the server at construction; start() is the last step, after the player
        // and blocks exist.
        server = new MinecraftServer(recipes);
        level = server.overworld();
        player = new ServerPlayer(server, level);
        // TABLE_POS (-1, 64, -1) plus (1.5, 0, 0.5) puts the player at (0.5, 64, -0.5), the centre
        // of the block east of the table.
        player.setPos(TABLE_POS.getX() + 1.5, TABLE_POS.getY(), TABLE_POS.getZ() + 0.5);
        client = new Minecraft(player);
        // All three blocks are set before server.start(), so the table, crate and stonecutter
        // already exist when the server starts.
        level.setBlockAndUpdate(TABLE_POS, ModRegistry.block().defaultBlockState());
        level.setBlockAndUpdate(CRATE_POS, CRATE_BLOCK.defaultBlockState());
        level.setBlockAndUpdate(STONECUTTER_POS, Blocks.STONECUTTER.defaultBlockState());
        server.start();
    }

    /**
     * Loads the mod as the loader does, once per process, with its files under gameDir.
     */
    public static synchronized void loadMod(Path gameDir) {
        if (!modLoaded) {
            // Paths are set from gameDir before the mod loads, so everything the mod writes, such
            // as the settings file, lands under gameDir.
            FMLPaths.loadAbsolutePaths(gameDir);
            ModLoader.load(EasyCraftingNeoForge.class);
            modLoaded = true;
        }
    }

    /**
     * Logs to planks, planks to sticks, planks and sticks to a pickaxe (a 3x3 pattern with empty
     * cells), stone to slabs on the stonecutter, and a honey bottle to sugar, leaving the bottle.
     */
    public static List<RecipeHolder<?>> recipes() {
        Ingredient planks = Ingredient.of(OAK_PLANKS);
        Ingredient stick = Ingredient.of(STICK);
        // Ingredient.EMPTY is the default element that NonNullList.of takes first, not part of the
        // list; in the pickaxe pattern it also fills the empty cells.
        Ingredient none = Ingredient.EMPTY;
        // Shaped patterns are row-major: the stick is 1 wide and 2 tall, with planks over planks;
        // the pickaxe rows are planks planks planks, then empty stick empty twice.
        return List.of(
                recipe("oak_planks", new ShapelessRecipe(new ItemStack(OAK_PLANKS, 4), NonNullList.of(none, Ingredient.of(OAK_LOG)))),
                recipe("stick", new ShapedRecipe(1, 2, NonNullList.of(none, planks, planks), new ItemStack(STICK, 4))),
                recipe("wooden_pickaxe", new ShapedRecipe(3, 3,
                        NonNullList.of(none, planks, planks, planks, none, stick, none, none, stick, none), new ItemStack(WOODEN_PICKAXE))),
                recipe("stone_slab_from_stonecutting", new StonecutterRecipe(Ingredient.of(STONE), new ItemStack(STONE_SLAB, 2))),
                recipe("sugar_from_honey_bottle", new ShapelessRecipe(new ItemStack(SUGAR, 3), NonNullList.of(none, Ingredient.of(HONEY_BOTTLE)))));
    }

    /**
     * Each id uses the vanilla namespace, such as minecraft:oak_planks.
     */
    public static RecipeHolder<?> recipe(String name, Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceLocation.withDefaultNamespace(name), recipe);
    }

    public EasyCraftingBlockEntity table() {
        // The cast throws if another kind of block entity is at TABLE_POS.
        return (EasyCraftingBlockEntity) level.getBlockEntity(TABLE_POS);
    }

    public Crate crate() {
        return (Crate) level.getBlockEntity(CRATE_POS);
    }

    public EasyCraftingScreen screen() {
        // Null when no screen is open or another kind is open; callers that chain on it assume the
        // table screen is showing.
        return client.screen instanceof EasyCraftingScreen screen ? screen : null;
    }

    /**
     * The player right-clicks the table with an empty hand.
     */
    public InteractionResult useTable() {
        // The hit result only names TABLE_POS, which is enough for useWithoutItem, the empty-hand
        // path.
        return level.getBlockState(TABLE_POS).useWithoutItem(level, player, new BlockHitResult(TABLE_POS));
    }

    /**
     * Draws the open screen with the mouse at (mouseX, mouseY).
     */
    public GuiGraphics render(int mouseX, int mouseY) {
        // A fresh recording per call with partial tick 0, so each reader below sees exactly one
        // frame.
        GuiGraphics graphics = new GuiGraphics();
        client.screen.render(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /**
     * The screen's title label, the last text it draws.
     */
    public String label() {
        // Only the last text call counts, so a title drawn after other text wins; a frame with no
        // text gives "".
        List<GuiGraphics.Call> texts = render(0, 0).calls().stream().filter(call -> call.kind().equals("text")).toList();
        return texts.isEmpty() ? "" : String.valueOf(texts.get(texts.size() - 1).subject());
    }

    public boolean searching() {
        // False when no table screen is open, even if a label would read "Searching...".
        return screen() != null && label().equals("Searching...");
    }

    /**
     * The result cells as drawn, in grid order.
     */
    public List<GuiGraphics.Call> grid() {
        // Keeps the drawing order, which is the grid order the tests compare against.
        return render(0, 0).calls().stream().filter(call -> call.kind().equals("item")).toList();
    }

    /**
     * Clicks the drawn result cell of the item, shift held or not, then waits for the new list.
     */
    public void clickResult(Item item, boolean shift) {
        // Takes the first drawn cell holding that item and throws if the item is filtered out or
        // scrolled off.
        GuiGraphics.Call cell = grid().stream().filter(call -> ((ItemStack) call.subject()).getItem() == item).findFirst()
                .orElseThrow(() -> new IllegalStateException(item + " is not in the grid"));
        // Shift is set only around the click and cleared before settling, so later clicks start
        // unshifted; clicking at (x + 1, y + 1) lands inside the cell, not on its corner.
        client.shiftKeyDown = shift;
        screen().mouseClicked(cell.x() + 1, cell.y() + 1, 0);
        client.shiftKeyDown = false;
        settle();
    }

    /**
     * Runs the server's and the client's tasks until neither has any left and the screen is not
     * searching.
     */
    public void settle() {
        // 10_000_000_000 ns is ten seconds from the first pass.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Each pass drains both queues; it returns only when both are empty afterwards and the
            // label is not "Searching...", otherwise it spins until the deadline.
            server.runAllTasks();
            client.runAllTasks();
            if (server.getPendingTasksCount() == 0 && client.getPendingTasksCount() == 0 && !searching()) return;
            if (System.nanoTime() > deadline) throw new IllegalStateException("The recipe list never completed");
            Thread.onSpinWait();
        }
    }

    /**
     * The recipe list that the prewarm, which runs on a worker, cached for the current recipes.
     */
    public List<CachedRecipe> prewarmedRecipes() throws InterruptedException {
        // 2000 attempts with 5 ms sleeps wait at least ten seconds before giving up; the first
        // non-null list is returned as it is.
        for (int attempt = 0; attempt < 2000; attempt++) {
            List<CachedRecipe> cached = RecipeCache.snapshot(level).cachedRecipes();
            if (cached != null) return cached;
            Thread.sleep(5);
        }
        throw new IllegalStateException("The recipes were never prewarmed");
    }

    public static String contents(Container container) {
        // Formats the non-empty slots as "slot: stack" inside brackets; an empty container gives
        // "[]".
        return IntStream.range(0, container.getContainerSize())
                .filter(slot -> !container.getItem(slot).isEmpty())
                .mapToObj(slot -> slot + ": " + container.getItem(slot))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static Item item(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }

    /**
     * A plain block with a 27-slot container.
     */
    public static final class CrateBlock extends BaseEntityBlock {
        /**
         * simpleCodec builds the codec from the constructor that takes only the properties.
         */
        private static final MapCodec<CrateBlock> CODEC = simpleCodec(CrateBlock::new);

        CrateBlock(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<? extends BaseEntityBlock> codec() {
            return CODEC;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Crate(pos, state);
        }
    }

    /**
     * A block entity that forwards each Container call to a 27-slot SimpleContainer; only
     * stillValid uses the block entity itself.
     */
    public static final class Crate extends BlockEntity implements Container {
        private final SimpleContainer items = new SimpleContainer(27);

        public Crate(BlockPos pos, BlockState state) {
            super(CRATE, pos, state);
        }

        @Override
        public int getContainerSize() {
            return items.getContainerSize();
        }

        @Override
        public boolean isEmpty() {
            return items.isEmpty();
        }

        @Override
        public ItemStack getItem(int slot) {
            return items.getItem(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            return items.removeItem(slot, amount);
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            return items.removeItemNoUpdate(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            items.setItem(slot, stack);
        }

        @Override
        public boolean stillValid(Player player) {
            // Uses the vanilla check that the block entity is still in place and the player is
            // close enough.
            return Container.stillValidBlockEntity(this, player);
        }

        @Override
        public void clearContent() {
            items.clearContent();
        }
    }
}
