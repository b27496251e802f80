// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The game client of one player, joined to a server in the same process. Work handed to execute
 * runs on the client's own loop, when it next runs its tasks. Nothing is rendered: a screen draws
 * into a GuiGraphics that records the calls.
 */
public class Minecraft {
    private static final int GUI_WIDTH = 427;
    private static final int GUI_HEIGHT = 240;
    private static Minecraft instance;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Level level = new Level(true);
    public final LocalPlayer player;
    public final MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    /**
     * The shift key's state in the game window.
     */
    public volatile boolean shiftKeyDown;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /**
     * Joins the server player's server: the player is listed there and this client's level views
     * the player's level from now on.
     */
    public Minecraft(ServerPlayer serverPlayer) {
        player = new LocalPlayer(this, level, serverPlayer);
        gameMode = new MultiPlayerGameMode(serverPlayer);
        serverPlayer.level().addClientView(level);
        serverPlayer.client = this;
        serverPlayer.server.getPlayerList().placeNewPlayer(serverPlayer);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public int getPendingTasksCount() {
        return tasks.size();
    }

    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * The server opened a menu: the client makes its own through the menu type and shows the
     * screen registered for that type.
     */
    public <T extends AbstractContainerMenu> void openMenu(MenuType<T> type, int containerId, Component title,
                                                           RegistryFriendlyByteBuf extraData) {
        T menu = type.create(containerId, player.getInventory(), extraData);
        player.containerMenu = menu;
        setScreen(MenuScreens.create(type, menu, player.getInventory(), title));
    }
}
