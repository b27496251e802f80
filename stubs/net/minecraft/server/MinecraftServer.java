// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.server;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * One overworld, its players and the recipes of the loaded data packs. Work handed to execute runs
 * on the server's own loop, when it next runs its tasks.
 */
public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerLevel overworld = new ServerLevel(this);
    private volatile RecipeManager recipeManager;

    public MinecraftServer(Collection<RecipeHolder<?>> recipes) {
        recipeManager = new RecipeManager(recipes);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void start() {
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }

    /**
     * A data pack reload: a new recipe manager, then the sync event for all players at once.
     */
    public void reloadResources(Collection<RecipeHolder<?>> recipes) {
        recipeManager = new RecipeManager(recipes);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(playerList, null));
    }

    /**
     * One game tick: the clock advances, queued tasks run, then each player's menu is checked.
     */
    public void tickServer() {
        overworld.tickTime();
        runAllTasks();
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
    }

    public void runAllTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public int getPendingTasksCount() {
        return tasks.size();
    }
}
