/*
 * Holds the mod id and version constants; it cannot be instantiated.
 */
package net.dalsavio.easycrafting;

public final class EasyCraftingMod {
    public static final String MOD_ID = "easycrafting";
    public static final String VERSION = "1.1.0";

    private EasyCraftingMod() {
    }
}
