// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /**
     * Sends a menu button click to the server.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        serverPlayer.server.execute(() -> serverPlayer.handleContainerButtonClick(containerId, buttonId));
    }
}
