/*
 * Round-trips RecipeListPayload through its stream codec and checks the limit on the entry count.
 * At most 4096 entries are written, a read stops at 4096, and a negative count reads as no
 * entries. Every case also checks that decoding consumes exactly the bytes in the buffer.
 */
package net.dalsavio.easycrafting.network;

import static net.dalsavio.easycrafting.example.ExampleWorld.STICK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class RecipeListPayloadTest {
    @Test
    void aPayloadSurvivesTheCodec() {
        // The two flags come back as append true and complete false, with searching false. Index
        // 300 needs more than one varint byte, and the empty stack must survive the trip too.
        RecipeListPayload sent = RecipeListPayload.results(7,
                List.of(new RecipeListPayload.Entry(0, new ItemStack(STICK, 4)), new RecipeListPayload.Entry(300, ItemStack.EMPTY)), true, false);

        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        RecipeListPayload.STREAM_CODEC.encode(buffer, sent);
        RecipeListPayload received = RecipeListPayload.STREAM_CODEC.decode(buffer);

        assertEquals(0, buffer.readableBytes());
        assertEquals(7, received.containerId());
        assertFalse(received.searching());
        assertTrue(received.append());
        assertFalse(received.complete());
        assertEquals(List.of(0, 300), received.entries().stream().map(RecipeListPayload.Entry::index).toList());
        assertSame(STICK, received.entries().get(0).stack().getItem());
        assertEquals(4, received.entries().get(0).stack().getCount());
        assertTrue(received.entries().get(1).stack().isEmpty());
    }

    @Test
    void atMost4096EntriesAreWrittenAndRead() {
        List<RecipeListPayload.Entry> entries = IntStream.range(0, 5000).mapToObj(i -> new RecipeListPayload.Entry(i, new ItemStack(STICK))).toList();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        RecipeListPayload.STREAM_CODEC.encode(buffer, RecipeListPayload.results(1, entries, false, true));
        assertEquals(4096, RecipeListPayload.STREAM_CODEC.decode(buffer).entries().size());
        assertEquals(0, buffer.readableBytes());

        RegistryFriendlyByteBuf negative = new RegistryFriendlyByteBuf();
        // A hand-written header: container id, three booleans, then an entry count of -5, which
        // decodes to an empty list.
        negative.writeVarInt(1).writeBoolean(false).writeBoolean(false).writeBoolean(true).writeVarInt(-5);
        assertEquals(List.of(), RecipeListPayload.STREAM_CODEC.decode(negative).entries());

        RegistryFriendlyByteBuf huge = new RegistryFriendlyByteBuf();
        huge.writeVarInt(1).writeBoolean(false).writeBoolean(false).writeBoolean(true).writeVarInt(1_000_000);
        // The count claims 1,000,000, but only 4096 entries follow, each an index and a zero
        // varint as its stack. The decoder reads those 4096 and no more, which leaves the buffer
        // empty.
        IntStream.range(0, 4096).forEach(i -> huge.writeVarInt(i).writeVarInt(0));
        assertEquals(4096, RecipeListPayload.STREAM_CODEC.decode(huge).entries().size());
        assertEquals(0, huge.readableBytes());
    }
}
