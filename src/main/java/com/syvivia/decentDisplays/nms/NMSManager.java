/*
 * Picks the version-specific NMSHandler implementation once, from the server's Minecraft version
 * string, and keeps it in static state. init must run before getHandler. It parses the version
 * into numbers, tries the special-case packages and then older patch packages, and throws when no
 * package loads.
 */
package com.syvivia.decentDisplays.nms;

import org.bukkit.Bukkit;

public class NMSManager {

    private static NMSHandler handler;
    private static String loadedPackage;

    public static void init() {
        String version = Bukkit.getServer().getMinecraftVersion();
        String[] parts = version.split("\\.");

        // Missing parts default to 1, 0 and 0. A part that is not a plain integer makes parseInt
        // throw NumberFormatException out of init.
        int major = parts.length > 0 ? Integer.parseInt(parts[0]) : 1;
        int minor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        int patch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

        // 1.20.5 uses the 1.20.6 adapter when available
        if (major == 1 && minor == 20 && patch == 5) {
            if (tryLoadPackage("v1_20_6")) return;
        }

        // Try exact version, then decrement the patch
        if (tryLoad(major, minor, patch)) return;

        // 26.1 falls back to the newer 26.1.x adapters
        if (major == 26 && minor == 1) {
            if (tryLoadPackage("v26_1_2") || tryLoadPackage("v26_1_1")) return;
        }

        throw new RuntimeException("Unsupported server version, and no fallback found for: " + version);
    }

    private static boolean tryLoad(int major, int minor, int patch) {
        // For 1.20.3 this tries v1_20_3, v1_20_2, v1_20_1 and finally v1_20, because patch 0 gets
        // no suffix.
        for (int p = patch; p >= 0; p--) {
            String packageName = "v" + major + "_" + minor + (p > 0 ? "_" + p : "");
            if (tryLoadPackage(packageName)) return true;
        }
        return false;
    }

    public static String getLoadedPackage() { return loadedPackage; }

    private static boolean tryLoadPackage(String packageName) {
        try {
            Class<?> clazz = Class.forName("com.syvivia.decentDisplays.nms." + packageName + ".NMSHandlerImpl");
            handler = (NMSHandler) clazz.getDeclaredConstructor().newInstance();
            loadedPackage = packageName;
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        } catch (Exception e) {
            throw new RuntimeException("Error initializing NMS package: " + packageName, e);
        }
    }

    public static NMSHandler getHandler() {
        if (handler == null) throw new IllegalStateException("NMSManager has not been initialized!");
        return handler;
    }
}
