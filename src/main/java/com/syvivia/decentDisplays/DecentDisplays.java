/*
 * Starts the plugin and holds its shared managers. onLoad publishes the static instance. onEnable
 * initialises NMS, loads config, builds storage and the managers, and registers the command and
 * the two listeners. It then starts the tick loop at once but leaves loading animations and
 * displays to a task on the first server tick. reload tears this state down and rebuilds it in a
 * fixed order, and shouldShow is the visibility test it uses when showing displays to online
 * players again.
 */
package com.syvivia.decentDisplays;

import com.syvivia.decentDisplays.command.DDCommand;
import com.syvivia.decentDisplays.config.PluginConfig;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.listener.ChunkListener;
import com.syvivia.decentDisplays.listener.PlayerListener;
import com.syvivia.decentDisplays.manager.AnimationManager;
import com.syvivia.decentDisplays.manager.DisplayManager;
import com.syvivia.decentDisplays.manager.RendererManager;
import com.syvivia.decentDisplays.manager.TickManager;
import com.syvivia.decentDisplays.nms.NMSManager;
import com.syvivia.decentDisplays.storage.YamlStorage;
import com.syvivia.decentDisplays.utils.Colors;
import com.syvivia.decentDisplays.utils.Logging;
import com.syvivia.decentDisplays.utils.StartupLog;

import java.util.Objects;

import lombok.Getter;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for DecentDisplays.
 */
public class DecentDisplays extends JavaPlugin {

    /**
     * Assigned in onLoad, so it is already set when onEnable runs. CommandUtil.messagePrefix
     * checks this and the config for null and falls back to a default prefix.
     */
    @Getter
    private static DecentDisplays instance;

    /**
     * Each reload replaces this with a newly loaded object, so read it through the getter rather
     * than keeping a reference.
     */
    @Getter private PluginConfig                pluginConfig;
    @Getter private YamlStorage                 yamlStorage;
    @Getter private AnimationManager            animationManager;
    @Getter private DisplayManager              displayManager;
    @Getter private RendererManager             rendererManager;
    @Getter private TickManager                 tickManager;

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onLoad() {
        instance = this;
    }

    @Override
    public void onEnable() {
        // Captured before NMS init, and read inside the deferred task, so the printed elapsed time
        // spans all of enabling up to the first tick.
        long start = System.currentTimeMillis();

        // Banner + environment info first so it appears even if something fails below
        StartupLog.printBanner(this);
        StartupLog.printEnvironment();

        // NMS must be initialised before the managers are created
        try {
            // If this throws, the plugin disables itself and returns before any manager exists,
            // which is why onDisable null-checks them.
            NMSManager.init();
        } catch (Exception e) {
            Logging.severe("Failed to initialize NMS: %s", e.getMessage());
            getLogger().severe("Failed to initialize NMS! Disabling plugin.");
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        StartupLog.printNms();

        StartupLog.printIntegrations();

        // Config
        pluginConfig = PluginConfig.load(this);

        // Storage + managers
        yamlStorage     = new YamlStorage(this);
        animationManager = new AnimationManager();
        displayManager   = new DisplayManager(this);
        rendererManager  = new RendererManager(this);
        tickManager      = new TickManager(this);

        // Register command
        Objects.requireNonNull(getCommand("decentdisplays")).setExecutor(new DDCommand(instance));

        // Register listeners
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
        getServer().getPluginManager().registerEvents(new ChunkListener(), this);

        // Deferred initialisation: runs on the first server tick, after every plugin's
        // onEnable() has fired.
        getServer().getScheduler().runTask(this, () -> {
            // Uses the same order as reload: animations are loaded first, then displays.
            yamlStorage.loadAnimations(animationManager);
            displayManager.loadAll();

            // Measured inside the scheduled task, so it also counts the time until the first
            // server tick.
            long elapsed = System.currentTimeMillis() - start;
            StartupLog.printSummary(
                    animationManager.getAnimationCount(),
                    displayManager.getDisplays().size(),
                    elapsed
            );
        });

        // Start the tick loop immediately.
        tickManager.start();
    }

    @Override
    public void onDisable() {
        // Both fields are still null when NMS init failed, because onEnable returned before
        // creating the managers.
        if (tickManager != null) tickManager.stop();
        if (displayManager != null) displayManager.despawnAll();
        Logging.info("DecentDisplays disabled.");
    }

    // ─── Reload ───────────────────────────────────────────────────────────────

    public void reload() {
        // Ticking is stopped first so the tick loop never runs while displays are unloaded and
        // animation state is cleared below.
        tickManager.stop();
        displayManager.unloadAll();

        // Rebuild animation registry
        animationManager.unregisterAll();
        animationManager.clearAllState();

        // Clear caches that depend on config / plugin state
        Colors.resetPapiCache();

        // Config is reloaded only after teardown and before animations and displays are loaded
        // again.
        pluginConfig = PluginConfig.load(this);
        yamlStorage.loadAnimations(animationManager);
        displayManager.loadAll();

        // Show displays again to currently online players
        for (Player p : getServer().getOnlinePlayers()) {
            // This checks every pair of online player and display, so the cost is players ×
            // displays shouldShow calls.
            for (Display d : displayManager.getAll()) {
                if (shouldShow(d, p)) d.show(p);
            }
        }

        tickManager.start();

        Logging.success("Reloaded %d display(s).", displayManager.getDisplays().size());
    }

    // ─── Visibility helper ────────────────────────────────────────────────────

    /**
     * Returns {@code true} if the given player should be able to see the given display,
     * accounting for deletion, default visibility, world and view distance.
     */
    public boolean shouldShow(Display display, Player player) {
        // The checks run in an order where a null world returns false before equals could be
        // called on it.
        if (display.isDeleted()) return false;
        if (!display.isVisibleByDefault()) return false;
        if (display.getLocation().getWorld() == null) return false;
        if (!display.getLocation().getWorld().equals(player.getWorld())) return false;
        // Comparing squared values avoids a square root. For example, with range 16 the limit is
        // 256, and a player offset 10 on x and 12 on z has 244, so the display is shown.
        double distSq = player.getLocation().distanceSquared(display.getLocation());
        return distSq <= display.getVisibilityRange() * display.getVisibilityRange();
    }
}
