/*
 * Loads the mod through TestGame and checks two things. The block, item, block entity type and
 * menu that ModRegistry returns are the very objects registered as
 * easycrafting:easy_crafting_table, and the settings file exists. The easycrafting_tab creative
 * tab shows the table item alone.
 */
package net.dalsavio.easycrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void registersTheTableAndWritesTheServerSettings() {
        TestGame.loadMod();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("easycrafting", "easy_crafting_table");

        assertSame(ModRegistry.block(), BuiltInRegistries.BLOCK.get(id));
        assertSame(ModRegistry.item(), BuiltInRegistries.ITEM.get(id));
        // The registered item is a BlockItem that places the registered block.
        assertSame(ModRegistry.block(), ((BlockItem) ModRegistry.item()).getBlock());
        assertSame(ModRegistry.blockEntity(), BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id));
        assertSame(ModRegistry.menu(), BuiltInRegistries.MENU.get(id));
        assertTrue(Files.isRegularFile(FMLPaths.CONFIGDIR.get().resolve("easycrafting-server.toml")));
    }

    @Test
    void theCreativeTabListsTheTable() {
        TestGame.loadMod();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("easycrafting", "easycrafting_tab"));

        // getString yields the translation key itself here, so the test compares with
        // "itemGroup.easycrafting".
        assertEquals("itemGroup.easycrafting", tab.getDisplayName().getString());
        assertSame(ModRegistry.item(), tab.getIconItem().getItem());
        // The tab lists exactly one item, the table.
        assertEquals(List.of(ModRegistry.item()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }
}
