/*
 * Prints the startup console lines, each as one Logging call with '&' colour codes and
 * printf-style arguments. The class keeps no state, so the caller chooses which parts print and in
 * what order. Only the environment and integration lines read live values: from Bukkit, from the
 * java.version property and from Colors' PlaceholderAPI check.
 */
package com.syvivia.decentDisplays.utils;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.nms.NMSManager;

import org.bukkit.Bukkit;

/**
 * The console lines printed while the plugin starts, all through {@link Logging}.
 */
public final class StartupLog {

    private StartupLog() {}

    public static void printBanner(DecentDisplays plugin) {
        Logging.info("&bDecentDisplays &fv%s &7- packet-only floating displays", plugin.getDescription().getVersion());
    }

    public static void printEnvironment() {
        Logging.info("Server: &e%s &f(Minecraft &e%s&f), Java &e%s",
                Bukkit.getServer().getName(), Bukkit.getServer().getMinecraftVersion(),
                System.getProperty("java.version"));
    }

    public static void printNms() {
        Logging.success("Loaded NMS adapter &e%s", NMSManager.getLoadedPackage());
    }

    public static void printIntegrations() {
        if (Colors.isPapiAvailable()) {
            Logging.success("PlaceholderAPI found: placeholders enabled.");
        } else {
            Logging.info("PlaceholderAPI not found: placeholders disabled.");
        }
    }

    public static void printSummary(int animations, int displays, long millis) {
        // Counts and elapsed milliseconds come from the caller. %d needs integral arguments, which
        // int and long both satisfy.
        Logging.success("Loaded %d animation(s) and %d display(s) in %d ms.", animations, displays, millis);
    }
}
