/*
 * Drives per-tick work from one repeating scheduler task that calls tick every server tick while
 * started. Each tick advances the shared animation step on its interval. Then, unless the server
 * is empty and skipping is configured, it walks the spawned, undeleted displays that have viewers
 * and either flips the page or asks RendererManager to resend metadata. currentTick is the single
 * clock for the page, line and animation intervals, and stop resets it to zero.
 */
package com.syvivia.decentDisplays.manager;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplayPage;
import com.syvivia.decentDisplays.display.TextAnimationParser;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class TickManager {

    @Getter
    private static TickManager instance;

    private final DecentDisplays plugin;
    /**
     * Null means no timer is running. start returns early while one is, so calling it twice never
     * creates a second timer.
     */
    private BukkitTask task;
    private int currentTick = 0;

    public TickManager(DecentDisplays plugin) {
        this.plugin = plugin;
        instance = this;
    }

    public void start() {
        if (task != null) return;

        // First run after one tick, then every tick.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        // Resetting makes every interval count from scratch after a restart.
        currentTick = 0;
    }

    public void restart() {
        stop();
        start();
    }

    private void tick() {
        currentTick++;

        // The interval is read on every tick, so config changes apply without a restart. It must
        // be positive, because the modulo below throws ArithmeticException on zero.
        int animInterval = plugin.getPluginConfig().getAnimationSettings().getTickInterval();
        boolean animationsChanged = false;

        // With an interval of 2, animations advance on ticks 2, 4, 6 and so on, and
        // animationsChanged is true only if some frame actually moved.
        if (AnimationManager.getInstance() != null && currentTick % animInterval == 0) {
            animationsChanged = AnimationManager.getInstance().tick();
        }

        // When skip-tick-without-players is enabled, skip all per-display work when the
        // server is empty. The global animation tick above keeps running.
        if (plugin.getPluginConfig().getPerformanceSettings().isSkipTickWithoutPlayers()
                && Bukkit.getOnlinePlayers().isEmpty()) {
            return;
        }

        for (Display display : DisplayManager.getInstance().getAll()) {
            if (!display.isSpawned() || display.isDeleted()) continue;
            // Displays with no viewers get no page flips or updates.
            if (display.getViewers().isEmpty()) continue;

            tickDisplay(display, animationsChanged);
        }
    }

    private void tickDisplay(Display display, boolean animationsChanged) {
        DisplayPage page = display.getCurrentPage();

        // Skip page cycling when ticksPerPage is 0 or less.
        int displayTime = page.getTicksPerPage();
        // Page flips use the global tick, so a ticksPerPage of 100 flips on ticks 100, 200 and so
        // on. The method returns, so no metadata update is sent on a flip tick.
        if (displayTime > 0 && currentTick % displayTime == 0 && display.getPageCount() > 1) {
            display.nextPage();
            return;
        }

        boolean needsUpdate = false;

        for (DisplayLine line : page.getLines()) {
            int interval = line.getUpdateInterval();
            // One line whose interval divides currentTick is enough to update the whole display.
            // For example, an interval of 20 triggers updates on ticks 20, 40 and so on.
            if (interval > 0 && currentTick % interval == 0) {
                needsUpdate = true;
                break;
            }
        }

        // Animated content forces an update only on ticks where the animation step changed
        // something. Both ANIMATION lines and text lines containing animation tags count.
        if (!needsUpdate && animationsChanged) {
            for (DisplayLine line : page.getLines()) {
                if (line.getType() == DisplayLine.LineType.ANIMATION) {
                    needsUpdate = true;
                    break;
                }
                if (line.getType() == DisplayLine.LineType.TEXT
                        && TextAnimationParser.containsAnimations(line.getContent())) {
                    needsUpdate = true;
                    break;
                }
            }
        }

        if (needsUpdate) {
            // A single update resends metadata for every group to every online viewer.
            RendererManager.getInstance().update(display);
        }
    }
}
