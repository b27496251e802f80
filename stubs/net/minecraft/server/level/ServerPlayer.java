// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The server's side of a player. Packets to its client are tasks queued on the client; packets
 * from the client arrive as tasks on the server.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /**
     * The connected client, set when it joins.
     */
    public Minecraft client;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
    }

    /**
     * Opens the provider's menu here and tells the client to open its own with the same id, the
     * provider's title and the extra data written now.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf();
        extraDataWriter.accept(extraData);
        Component title = provider.getDisplayName();
        client.execute(() -> client.openMenu(menu.getType(), id, title, extraData));
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    /**
     * The client clicked a menu button: it counts only for the open menu while it is still valid.
     */
    public void handleContainerButtonClick(int containerId, int buttonId) {
        if (containerMenu != null && containerMenu.containerId == containerId && containerMenu.stillValid(this)
                && containerMenu.clickMenuButton(this, buttonId)) {
            containerMenu.broadcastChanges();
        }
    }

    /**
     * Closes the menu here and on the client.
     */
    @Override
    public void closeContainer() {
        doCloseContainer();
        client.execute(client.player::clientSideCloseContainer);
    }

    public void doCloseContainer() {
        if (containerMenu != null) {
            containerMenu.removed(this);
            containerMenu = null;
        }
    }

    /**
     * Each tick a menu that is no longer valid is closed.
     */
    public void tick() {
        if (containerMenu != null && !containerMenu.stillValid(this)) closeContainer();
    }
}
