// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, Level level, ServerPlayer serverPlayer) {
        super(level);
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /**
     * Tells the server the menu closed, then closes it here.
     */
    @Override
    public void closeContainer() {
        serverPlayer.server.execute(serverPlayer::doCloseContainer);
        clientSideCloseContainer();
    }

    public void clientSideCloseContainer() {
        containerMenu = null;
        minecraft.setScreen(null);
    }
}
