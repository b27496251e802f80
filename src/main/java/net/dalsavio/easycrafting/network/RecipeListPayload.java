/*
 * Carries a server-to-client update of recipe results for one open menu, identified by its
 * container id. The factories build either a searching message with no entries, whose append flag
 * comes from keepVisibleResults, or a batch of indexed result stacks that may append to earlier
 * ones and may mark the list complete. The codec writes the id, the three flags, a var-int count,
 * then each entry's index and optional stack, and decode reads them back in that order.
 */
package net.dalsavio.easycrafting.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record RecipeListPayload(
		int containerId,
		boolean searching,
		boolean append,
		boolean complete,
		List<Entry> entries
) implements CustomPacketPayload {
	public static final CustomPacketPayload.Type<RecipeListPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("easycrafting", "recipe_list"));

	public static final StreamCodec<RegistryFriendlyByteBuf, RecipeListPayload> STREAM_CODEC = new StreamCodec<>() {
		@Override
		public RecipeListPayload decode(RegistryFriendlyByteBuf buf) {
			final int containerId = buf.readVarInt();
			final boolean searching = buf.readBoolean();
			final boolean append = buf.readBoolean();
			final boolean complete = buf.readBoolean();
			// A negative count decodes as zero entries and anything above 4096 as 4096, so a
			// malformed count cannot force a huge list allocation.
			final int size = Math.min(Math.max(0, buf.readVarInt()), 4096);
			final var entries = new ArrayList<Entry>(size);
			for (int i = 0; i < size; i++) {
				entries.add(new Entry(buf.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf)));
			}
			return new RecipeListPayload(containerId, searching, append, complete, entries);
		}

		@Override
		public void encode(RegistryFriendlyByteBuf buf, RecipeListPayload payload) {
			buf.writeVarInt(payload.containerId);
			buf.writeBoolean(payload.searching);
			buf.writeBoolean(payload.append);
			buf.writeBoolean(payload.complete);
			// Only the first 4096 entries are written, matching the cap decode applies, so a
			// longer list arrives truncated.
			final int size = Math.min(payload.entries.size(), 4096);
			buf.writeVarInt(size);
			for (int i = 0; i < size; i++) {
				final var entry = payload.entries.get(i);
				buf.writeVarInt(entry.index());
				ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, entry.stack());
			}
		}
	};

	public static RecipeListPayload searching(int containerId) {
		return new RecipeListPayload(containerId, true, false, false, List.of());
	}

	public static RecipeListPayload searching(int containerId, boolean keepVisibleResults) {
		return new RecipeListPayload(containerId, true, keepVisibleResults, false, List.of());
	}

	public static RecipeListPayload results(int containerId, List<Entry> entries, boolean append, boolean complete) {
		// The entries list is copied into an unmodifiable list, so later changes to the caller's
		// list do not reach the payload.
		return new RecipeListPayload(containerId, false, append, complete, List.copyOf(entries));
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public record Entry(int index, ItemStack stack) {
		public Entry {
			// Each stack is copied when the entry is built, so changes to the caller's stack after
			// construction leave the entry unchanged.
			stack = stack.copy();
		}
	}
}
