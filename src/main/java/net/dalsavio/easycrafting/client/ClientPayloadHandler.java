/*
 * Moves recipe-list packets onto the client main thread and gives them to the crafting screen; if
 * another screen, or none, is open when the task runs, the packet is dropped.
 */
package net.dalsavio.easycrafting.client;

import net.dalsavio.easycrafting.network.RecipeListPayload;
import net.minecraft.client.Minecraft;

public final class ClientPayloadHandler {

    private ClientPayloadHandler() {}

    public static void handleRecipeList(RecipeListPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            if (mc.screen instanceof EasyCraftingScreen screen) {
                screen.applyRecipeList(payload);
            }
        });
    }
}
