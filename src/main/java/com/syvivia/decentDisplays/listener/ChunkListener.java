/*
 * Keeps displays in step with the chunks that contain them. On load, each display whose location
 * is inside the chunk is spawned if needed and shown to online players in the same world whom the
 * plugin's shouldShow accepts and who are not yet viewing it. On unload, each such display is
 * hidden from every viewer still online and then despawned. isInChunk turns a block position into
 * chunk coordinates to decide which displays a chunk event touches.
 */
package com.syvivia.decentDisplays.listener;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.manager.DisplayManager;

import java.util.HashSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ChunkListener implements Listener {

    @EventHandler
    public void onChunkLoad(ChunkLoadEvent event) {
        Chunk chunk = event.getChunk();

        for (Display display : DisplayManager.getInstance().getAll()) {
            if (!isInChunk(display.getLocation(), chunk)) continue;

            if (!display.isSpawned()) {
                display.spawn();
            }

            for (Player player : Bukkit.getOnlinePlayers()) {
                // Players in other worlds are skipped before the range check, so shouldShow is
                // only asked about players in the chunk's world.
                if (!player.getWorld().equals(chunk.getWorld())) continue;

                boolean inRange = DecentDisplays.getInstance().shouldShow(display, player);
                boolean viewing = display.isViewing(player);

                if (inRange && !viewing) {
                    display.show(player);
                }
            }
        }
    }

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        Chunk chunk = event.getChunk();

        for (Display display : DisplayManager.getInstance().getAll()) {
            if (!isInChunk(display.getLocation(), chunk)) continue;

            // Loops over a copy of the viewer set so that hide may change the set without
            // disturbing this loop.
            for (UUID uuid : new HashSet<>(display.getViewers())) {
                Player player = Bukkit.getPlayer(uuid);
                if (player != null) {
                    display.hide(player);
                }
            }

            // Despawns even when no viewer was online.
            display.despawn();
        }
    }

    private boolean isInChunk(Location location, Chunk chunk) {
        // A location without a world can never match a chunk.
        if (location.getWorld() == null) return false;

        if (!location.getWorld().equals(chunk.getWorld())) return false;

        // Shifting right by 4 is a floor division by 16, so negative blocks map correctly: blockX
        // 31 >> 4 = 1, and blockX -1 >> 4 = -1, not 0.
        return (location.getBlockX() >> 4) == chunk.getX() &&
                (location.getBlockZ() >> 4) == chunk.getZ();
    }
}
