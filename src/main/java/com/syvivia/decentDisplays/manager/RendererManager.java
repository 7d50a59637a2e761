/*
 * Turns a display's current page into entity groups, one for each non-text line and one for each
 * run of consecutive text lines, and caches them in spawnedGroups by display name. spawnFor builds
 * that cache on first use, then sends a spawn packet followed by a metadata packet for each group.
 * update resends metadata to viewers, move recomputes heights and teleports, and rebuild throws
 * the groups away and builds new ones. despawnAll removes the cache entry, clears animation state
 * and destroys the entities for players in the display's world. renameDisplay moves the cached
 * groups to the new key.
 */
package com.syvivia.decentDisplays.manager;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplayPage;
import com.syvivia.decentDisplays.display.DisplaySettings;
import com.syvivia.decentDisplays.nms.NMSManager;
import com.syvivia.decentDisplays.nms.NmsDestroyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Consolidates rendering, spawning, and visibility management.
 */
public class RendererManager {

    @Getter
    private static RendererManager instance;

    /**
     * A shared counter starts at 100000, and getAndIncrement gives each call its own id even
     * across threads. Ids are never handed back, so every rebuild produces fresh ids.
     */
    private static final AtomicInteger ENTITY_ID_COUNTER = new AtomicInteger(100000);

    private static int nextEntityId() {
        return ENTITY_ID_COUNTER.getAndIncrement();
    }

    private final DecentDisplays plugin;
    /**
     * Maps a display name to its groups in top-to-bottom order. The key has to follow renames,
     * which renameDisplay handles.
     */
    private final Map<String, List<LineGroup>> spawnedGroups = new HashMap<>();

    public RendererManager(DecentDisplays plugin) {
        this.plugin = plugin;
        instance = this;
    }

    // ==========================================
    // Spawn / Despawn
    // ==========================================

    /**
     * Spawn all entity groups for a display to a single player.
     * Per group the entity is spawned first, then its metadata is sent.
     */
    public void spawnFor(Display display, Player player) {
        // Groups are built only when none are cached, so every player spawned afterwards gets the
        // same entity ids and positions.
        List<LineGroup> groups = spawnedGroups.computeIfAbsent(display.getName(), k -> buildGroups(display));
        for (LineGroup group : groups) {
            NMSManager.getHandler().spawnDisplay(
                    player, group.entityId, group.position, group.type);
            NMSManager.getHandler().updateMetadata(
                    player, group.entityId, display.getSettings(),
                    group.lines, group.type, group.displayName, group.lineStartIndex);
        }
    }

    /**
     * Despawn all entity groups for a display from a single player.
     */
    public void despawnFor(Display display, Player player) {
        // If groups were never built for this display, there are no entity ids to destroy.
        List<LineGroup> groups = spawnedGroups.get(display.getName());
        if (groups == null) return;

        // Sends all of the display's entity ids in one destroy call.
        int[] ids = groups.stream().mapToInt(g -> g.entityId).toArray();
        NmsDestroyHelper.destroy(NMSManager.getHandler(), player, ids);
    }

    /**
     * Despawn all entity groups for all players.
     */
    public void despawnAll(Display display) {
        // The entry is removed first, so a later update or move finds no groups and a later
        // spawnFor builds new ones with new ids.
        List<LineGroup> groups = spawnedGroups.remove(display.getName());
        if (groups == null) return;

        // Animation state is only cleared when groups existed, because the method returns above
        // otherwise.
        AnimationManager.getInstance().clearState(display.getName());

        int[] ids = groups.stream().mapToInt(g -> g.entityId).toArray();
        if (ids.length == 0) return;

        // Only players in the display's world get destroy packets. With no world, nothing is sent,
        // although the cache entry is already gone.
        World world = display.getLocation().getWorld();
        if (world == null) return;

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getWorld().equals(world)) {
                NmsDestroyHelper.destroy(NMSManager.getHandler(), player, ids);
            }
        }
    }

    public void renameDisplay(String oldName, String newName) {
        List<LineGroup> groups = spawnedGroups.remove(oldName);
        if (groups != null) {
            spawnedGroups.put(newName, groups);
        }
        // Dropping state under the old name means the display's animations restart at frame 0 once
        // getCurrentText creates new state.
        AnimationManager.getInstance().clearState(oldName);
    }

    // ==========================================
    // Update
    // ==========================================

    /**
     * Update all spawned groups for a display by sending metadata for each group to every viewer.
     */
    public void update(Display display) {
        // With no viewers there is nothing to send, even if groups are cached.
        if (display.getViewers().isEmpty()) return;

        List<LineGroup> groups = spawnedGroups.get(display.getName());
        if (groups == null) return;

        DisplaySettings settings = display.getSettings();
        for (UUID uuid : display.getViewers()) {
            Player player = Bukkit.getPlayer(uuid);
            // Viewers who are offline are skipped.
            if (player == null) continue;

            for (LineGroup group : groups) {
                NMSManager.getHandler().updateMetadata(
                        player, group.entityId, settings, group.lines,
                        group.type, group.displayName, group.lineStartIndex);
            }
        }
    }

    /**
     * Update stored group positions and send a teleport for each spawned group to every viewer.
     */
    public void move(Display display, Location newLocation) {
        // Only cached groups are moved. If groups were never built, the method returns before any
        // position is stored.
        List<LineGroup> groups = spawnedGroups.get(display.getName());
        if (groups == null) return;

        DisplayPage page = display.getCurrentPage();
        List<DisplayLine> lines = page.getLines();

        // Reconstruct raw groups (same logic as buildGroups) to get yOffsets in order
        List<MoveRawGroup> rawGroups = new ArrayList<>();
        {
            int i = 0;
            // The j-th raw group is paired with the j-th cached group. This pairing holds only
            // while the current page's lines have the same types and order as when the groups were
            // built.
            while (i < lines.size()) {
                DisplayLine line = lines.get(i);
                if (line.getType() == DisplayLine.LineType.TEXT) {
                    List<DisplayLine> textLines = new ArrayList<>();
                    double height = 0;
                    int startIdx = i;
                    while (i < lines.size() && lines.get(i).getType() == DisplayLine.LineType.TEXT) {
                        height += lines.get(i).getYOffset();
                        textLines.add(lines.get(i));
                        i++;
                    }
                    rawGroups.add(new MoveRawGroup(textLines, DisplayLine.LineType.TEXT, height, startIdx));
                } else {
                    rawGroups.add(new MoveRawGroup(List.of(line), line.getType(), line.getYOffset(), i));
                    i++;
                }
            }
        }

        double totalHeight = rawGroups.stream().mapToDouble(MoveRawGroup::height).sum();
        double currentY = newLocation.getY() + totalHeight;

        for (int j = 0; j < groups.size(); j++) {
            LineGroup group = groups.get(j);
            MoveRawGroup raw = rawGroups.get(j);
            // Heights are laid out exactly as in buildGroups, so each group keeps its spacing
            // relative to the new base Y.
            currentY -= raw.height();

            Location pos = newLocation.clone();
            pos.setY(currentY);

            // Update stored position so subsequent spawns/rebuilds use the new location
            group.position.setX(pos.getX());
            group.position.setY(pos.getY());
            group.position.setZ(pos.getZ());
            group.position.setYaw(pos.getYaw());
            group.position.setPitch(pos.getPitch());

            for (UUID uuid : display.getViewers()) {
                Player vp = Bukkit.getPlayer(uuid);
                if (vp != null) {
                    // Every group is teleported to each online viewer, and offline viewers are
                    // skipped.
                    NMSManager.getHandler().teleportDisplay(vp, group.entityId, pos);
                }
            }
        }
    }

    // ==========================================
    // Structural Rebuild
    // ==========================================

    /**
     * Despawn and respawn all groups for a display (for structural changes).
     */
    public void rebuild(Display display) {
        // despawnAll clears the old cache entry, its animation state and its entities. The new
        // groups are stored before respawning, so spawnFor finds them instead of building a second
        // set.
        despawnAll(display);
        List<LineGroup> newGroups = buildGroups(display);
        spawnedGroups.put(display.getName(), newGroups);
        for (UUID uuid : display.getViewers()) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) spawnFor(display, player);
        }
    }

    // ==========================================
    // Group Building
    // ==========================================

    private List<LineGroup> buildGroups(Display display) {
        // Only the lines of the current page are laid out.
        DisplayPage page = display.getCurrentPage();
        List<DisplayLine> lines = page.getLines();
        Location base = display.getLocation();

        // Build raw groups: each non-TEXT line = 1 group; consecutive TEXT = 1 group
        List<BuildRawGroup> rawGroups = new ArrayList<>();
        int i = 0;
        while (i < lines.size()) {
            DisplayLine line = lines.get(i);
            if (line.getType() == DisplayLine.LineType.TEXT) {
                List<DisplayLine> textLines = new ArrayList<>();
                double height = 0;
                int startIdx = i;
                while (i < lines.size() && lines.get(i).getType() == DisplayLine.LineType.TEXT) {
                    // A text group's height is the sum of its lines' yOffset values.
                    height += lines.get(i).getYOffset();
                    textLines.add(lines.get(i));
                    i++;
                }
                rawGroups.add(new BuildRawGroup(textLines, DisplayLine.LineType.TEXT, height, startIdx));
            } else {
                rawGroups.add(new BuildRawGroup(List.of(line), line.getType(), line.getYOffset(), i));
                i++;
            }
        }

        double totalHeight = rawGroups.stream().mapToDouble(BuildRawGroup::height).sum();
        List<LineGroup> groups = new ArrayList<>();
        // Groups are stacked downward from base Y plus the total height. With heights 0.5 then
        // 0.25 and base Y 64, the start is 64.75, the first group sits at 64.25 and the second at
        // 64.0, so the last group always lands on base Y.
        double currentY = base.getY() + totalHeight;

        for (BuildRawGroup raw : rawGroups) {
            currentY -= raw.height();
            Location pos = base.clone();
            pos.setY(currentY);
            // Each group gets a fresh entity id and its own cloned Location.
            groups.add(new LineGroup(nextEntityId(), raw.lines(), pos, raw.type(), display.getName(), raw.lineStartIndex()));
        }

        return groups;
    }

    // ==========================================
    // Inner Classes
    // ==========================================

    public static class LineGroup {
        /**
         * Id used for the spawn, metadata, teleport and destroy packets of this group.
         */
        public final int entityId;
        public final List<DisplayLine> lines;
        /**
         * The only mutable part of a group: move rewrites its coordinates and rotation in place.
         */
        public final Location position;
        public final DisplayLine.LineType type;
        public final String displayName;
        /**
         * Index of the group's first line within the page. It is passed, together with
         * displayName, to updateMetadata.
         */
        public final int lineStartIndex;

        LineGroup(int entityId, List<DisplayLine> lines, Location position,
                  DisplayLine.LineType type, String displayName, int lineStartIndex) {
            this.entityId = entityId;
            this.lines = lines;
            this.position = position;
            this.type = type;
            this.displayName = displayName;
            this.lineStartIndex = lineStartIndex;
        }
    }
}
