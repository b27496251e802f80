// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Values by name and by numeric id, in registration order.
 */
public final class Registry<T> {
    private final List<T> byId = new ArrayList<>();
    private final Map<ResourceLocation, T> byKey = new HashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        registry.add(id, value);
        return value;
    }

    private synchronized void add(ResourceLocation id, T value) {
        if (byKey.containsKey(id) || keys.containsKey(value)) {
            throw new IllegalStateException("Duplicate registration of " + id);
        }
        byId.add(value);
        byKey.put(id, value);
        keys.put(value, id);
    }

    public synchronized ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public synchronized T get(ResourceLocation id) {
        return byKey.get(id);
    }

    public synchronized int getId(T value) {
        return byId.indexOf(value);
    }

    public synchronized T byId(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }
}
