/*
 * Keeps each display's per-player visibility in step with joins, quits, movement and world
 * changes. The join, move and world-change handlers all use the plugin's shouldShow rule, and they
 * spawn a display before its first show. Move and world change also hide displays that are out of
 * range but still viewed, while quit hides everything the player was viewing. Movement checks are
 * throttled by a per-player count of block changes kept in blockMoveCounter, which quit removes so
 * a returning player starts from zero.
 */
package com.syvivia.decentDisplays.listener;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.manager.DisplayManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    /**
     * Distance-based show/hide only runs on every n-th block move, not on every block move.
     */
    private static final int VISIBILITY_CHECK_INTERVAL = 10;

    /**
     * Maps a player UUID to the number of block-to-block moves seen. A concurrent map is used, so
     * reads and merges are atomic per key.
     */
    private final Map<UUID, Integer> blockMoveCounter = new ConcurrentHashMap<>();

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The pass runs one tick after the join event through the scheduler. It only shows
        // displays and does not check isViewing first, unlike the move and world-change handlers.
        Bukkit.getScheduler().runTaskLater(DecentDisplays.getInstance(), () -> {
            for (Display display : DisplayManager.getInstance().getAll()) {
                if (shouldShow(display, player)) {
                    if (!display.isSpawned()) {
                        display.spawn();
                    }
                    display.show(player);
                }
            }
        }, 1L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Dropping the counter here keeps the map from growing with players who have left.
        blockMoveCounter.remove(player.getUniqueId());

        for (Display display : DisplayManager.getInstance().getAll()) {
            if (display.isViewing(player)) {
                display.hide(player);
            }
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // A move that stays in the same block, such as turning the head, returns early and does
        // not count toward the interval.
        if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
                event.getFrom().getBlockY() == event.getTo().getBlockY() &&
                event.getFrom().getBlockZ() == event.getTo().getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();

        // merge stores 1 for a player's first block move and adds 1 afterwards. With an interval
        // of 10, the full pass runs on block moves 10, 20, 30 and so on.
        int blockMoves = blockMoveCounter.merge(player.getUniqueId(), 1, Integer::sum);
        if (blockMoves % VISIBILITY_CHECK_INTERVAL != 0) {
            return;
        }

        DecentDisplays plugin = DecentDisplays.getInstance();

        for (Display display : DisplayManager.getInstance().getAll()) {

            boolean inRange = plugin.shouldShow(display, player);
            boolean viewing = display.isViewing(player);

            if (inRange && !viewing) {
                if (!display.isSpawned()) {
                    display.spawn();
                }
                display.show(player);
            } else if (!inRange && viewing) {
                display.hide(player);
            }
        }
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();

        // A world change runs the full show/hide pass at once, without the move counter.
        for (Display display : DisplayManager.getInstance().getAll()) {
            boolean inRange = shouldShow(display, player);
            boolean viewing = display.isViewing(player);

            if (inRange && !viewing) {
                if (!display.isSpawned()) {
                    display.spawn();
                }
                display.show(player);
            } else if (!inRange && viewing) {
                display.hide(player);
            }
        }
    }

    /**
     * Delegates to the plugin so every handler here uses the same visibility rule.
     */
    private boolean shouldShow(Display display, Player player) {
        return DecentDisplays.getInstance().shouldShow(display, player);
    }
}
