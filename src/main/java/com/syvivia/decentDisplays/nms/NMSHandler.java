package com.syvivia.decentDisplays.nms;

import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplaySettings;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Each server version has its own NMSHandlerImpl in a versioned package, chosen by NMSManager.
 * Every call targets a single player, so entities exist per viewer.
 */
public interface NMSHandler {

    /** Sends a spawn packet for a display entity at the given location. */
    void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type);

    /**
     * Sends metadata packets updating all properties of a display entity.
     *
     * @param displayName name of the display, used when resolving text lines
     * @param lineStartIndex the overall index of the first line passed in,
     *                       used when resolving text lines
     */
    void updateMetadata(Player player, int entityId, DisplaySettings settings,
                        List<DisplayLine> lines, DisplayLine.LineType type,
                        String displayName, int lineStartIndex);

    /** Sends a teleport packet repositioning a display entity. */
    void teleportDisplay(Player player, int entityId, Location location);

    /** Sends a destroy packet removing the given entities for the player. */
    void destroyDisplays(Player player, int[] entityIds);
}
