package net.dalsavio.easycrafting;

import java.nio.file.Path;

import net.dalsavio.easycrafting.platform.EasyCraftingNeoForge;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod can be constructed only once per JVM, so every test shares this load.
 */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game");
    private static boolean loaded;

    private TestGame() {
    }

    public static synchronized void loadMod() {
        if (!loaded) {
            FMLPaths.loadAbsolutePaths(GAME_DIR);
            ModLoader.load(EasyCraftingNeoForge.class);
            loaded = true;
        }
    }
}
