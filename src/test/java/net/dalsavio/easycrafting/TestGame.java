package net.dalsavio.easycrafting;

import java.nio.file.Path;

import net.dalsavio.easycrafting.example.ExampleWorld;

/**
 * The mod can be constructed only once per JVM, so every test shares this load.
 */
public final class TestGame {
    public static final Path GAME_DIR = Path.of("target", "test-game");

    private TestGame() {
    }

    public static void loadMod() {
        ExampleWorld.loadMod(GAME_DIR);
    }
}
