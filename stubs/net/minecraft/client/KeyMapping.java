// Stand-in for the host (Minecraft 1.21.1 / NeoForge), not the real API: only what the mod and its example call.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private final int keyCode;
    private final String category;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == this.keyCode;
    }

    @Override
    public String toString() {
        return category + "/" + name;
    }
}
