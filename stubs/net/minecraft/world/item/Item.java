// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Item {
    private final int maxStackSize;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        craftingRemainingItem = properties.craftingRemainingItem;
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public boolean hasCraftingRemainingItem() {
        return craftingRemainingItem != null;
    }

    public Item getCraftingRemainingItem() {
        return craftingRemainingItem;
    }

    /**
     * "item.namespace.path" from the registered name.
     */
    public String getDescriptionId() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        // A missing key gives "item.unregistered" here; the game's item registry has a default
        // key, so an unknown item gets air's.
        return key == null ? "item.unregistered" : "item." + key.getNamespace() + "." + key.getPath();
    }

    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? "unregistered item" : key.toString();
    }

    public static class Properties {
        private int maxStackSize = 64;
        private Item craftingRemainingItem;

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties craftRemainder(Item item) {
            craftingRemainingItem = item;
            return this;
        }
    }
}
