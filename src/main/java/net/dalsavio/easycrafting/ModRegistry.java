/*
 * Stores suppliers for the block, its item, the block entity type and the menu type, so shared
 * code can reach registered objects through one static entry point. initialize must run before any
 * accessor is used; until then each field is null and an accessor throws NullPointerException.
 * Each accessor calls its supplier on every use, so objects are resolved when asked for, not when
 * stored.
 */
package net.dalsavio.easycrafting;

import java.util.Objects;
import java.util.function.Supplier;

import net.dalsavio.easycrafting.block.EasyCraftingBlock;
import net.dalsavio.easycrafting.blockentity.EasyCraftingBlockEntity;
import net.dalsavio.easycrafting.menu.EasyCraftingMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Loader-neutral access to registry holders.
 */
public final class ModRegistry {
    private static Supplier<EasyCraftingBlock> block;
    private static Supplier<Item> item;
    private static Supplier<BlockEntityType<EasyCraftingBlockEntity>> blockEntity;
    private static Supplier<MenuType<EasyCraftingMenu>> menu;

    private ModRegistry() {
    }

    public static void initialize(
            final Supplier<EasyCraftingBlock> blockSupplier,
            final Supplier<Item> itemSupplier,
            final Supplier<BlockEntityType<EasyCraftingBlockEntity>> blockEntitySupplier,
            final Supplier<MenuType<EasyCraftingMenu>> menuSupplier
    ) {
        // Rejects a null supplier here, so the failure shows up at setup rather than at first use.
        block = Objects.requireNonNull(blockSupplier);
        item = Objects.requireNonNull(itemSupplier);
        blockEntity = Objects.requireNonNull(blockEntitySupplier);
        menu = Objects.requireNonNull(menuSupplier);
    }

    public static EasyCraftingBlock block() {
        return block.get();
    }

    public static Item item() {
        return item.get();
    }

    public static BlockEntityType<EasyCraftingBlockEntity> blockEntity() {
        return blockEntity.get();
    }

    public static MenuType<EasyCraftingMenu> menu() {
        return menu.get();
    }
}
