// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.neoforged.neoforge.common;

import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /**
     * The game's event bus, for server and gameplay events.
     */
    public static final IEventBus EVENT_BUS = new EventBus();

    private NeoForge() {
    }
}
