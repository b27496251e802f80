// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

/**
 * The hotbar (slots 0-8) and the main inventory (9-35); the stand-in's players wear no armour.
 */
public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }
}
