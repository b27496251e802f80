// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;

/**
 * An item with a count. The stand-in's stacks carry no data components, so two stacks of one item
 * always have the same components.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    /**
     * Count as a varint (0 for an empty stack), then the item's registry id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ItemStack decode(RegistryFriendlyByteBuf buffer) {
            int count = buffer.readVarInt();
            return count <= 0 ? EMPTY : new ItemStack(BuiltInRegistries.ITEM.byId(buffer.readVarInt()), count);
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ItemStack stack) {
            if (stack.isEmpty()) {
                buffer.writeVarInt(0);
                return;
            }
            buffer.writeVarInt(stack.getCount());
            buffer.writeVarInt(BuiltInRegistries.ITEM.getId(stack.getItem()));
        }
    };

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /**
     * Takes up to amount off this stack into a new one.
     */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = taken <= 0 ? EMPTY : new ItemStack(item, taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public Component getHoverName() {
        return Component.translatable(getItem().getDescriptionId());
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
