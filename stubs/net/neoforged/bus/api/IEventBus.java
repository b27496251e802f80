// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.neoforged.bus.api;

import java.io.Serializable;
import java.util.function.Consumer;

public interface IEventBus {
    /**
     * The listener hears every posted event of its parameter's type.
     */
    <T extends Event> void addListener(Listener<T> listener);

    <T extends Event> T post(T event);

    /**
     * A consumer whose event type the bus can read back from the method it stands for.
     */
    @FunctionalInterface
    interface Listener<T extends Event> extends Consumer<T>, Serializable {
    }
}
