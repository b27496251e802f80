// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values; a missing value or one of another type reads as zero, "" or an empty list.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public void putByte(String key, byte value) {
        values.put(key, value);
    }

    public byte getByte(String key) {
        return values.get(key) instanceof Byte value ? value : 0;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    /**
     * A list whose entries are not all of the asked type reads as empty.
     */
    public ListTag getList(String key, int type) {
        if (values.get(key) instanceof ListTag list && list.stream().allMatch(tag -> tag.getId() == type)) {
            return list;
        }
        return new ListTag();
    }
}
