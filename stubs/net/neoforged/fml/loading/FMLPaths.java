// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static volatile Path gameDirectory = Path.of("").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /**
     * Sets the game directory the other paths lie in.
     */
    public static void loadAbsolutePaths(Path gameDir) {
        gameDirectory = gameDir.toAbsolutePath();
    }

    public Path get() {
        return gameDirectory.resolve(relative);
    }
}
