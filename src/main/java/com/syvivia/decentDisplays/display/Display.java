package com.syvivia.decentDisplays.display;

import com.syvivia.decentDisplays.manager.RendererManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Represents a display, which is a collection of 1+ pages.
 *
 * Displays use a per-player model: rendering is delegated to the RendererManager, and content is only shown while the
 * display is "spawned", to a per-player group of viewers.
 */
public class Display {
    /** The unique identifier for this display. */
    @Getter
    private final UUID uuid;

    /** The collection of pages for this display. All updates are done relative to here. */
    @Getter
    private final List<DisplayPage> pages;

    /** The current set of (possibly offline) player UUIDs currently viewing this display. */
    private final Set<UUID> viewers;

    /** The visual settings of the display (billboard, scale, background, opacity, alignment). */
    @Getter
    private final DisplaySettings settings;

    /** The human readable name of the display. */
    @Getter @Setter
    private String name;

    private Location location;

    /** The index of the current displayed page. */
    private int currentPage;

    /** The distance in blocks from the location where players are allowed to start seeing the display. */
    @Getter @Setter
    private double visibilityRange;

    /** Whether the display is shown to players by default. */
    @Getter @Setter
    private boolean visibleByDefault;

    /** Whether the display is currently spawned. */
    @Getter
    private boolean spawned;

    /** Whether the display has been deleted and should not be used. */
    @Getter
    private boolean deleted;

    /**
     * The location is cloned, so later changes to the caller's Location do not move the display.
     * The range and visibility defaults here match the config fallbacks, and applyToNewDisplay may
     * override them.
     */
    public Display(String name, Location location) {
        this.name = name;
        this.uuid = UUID.randomUUID();
        this.location = location.clone();
        this.pages = new ArrayList<>();
        this.currentPage = 0;
        this.viewers = new HashSet<>();
        this.visibilityRange = 48;
        this.visibleByDefault = true;
        this.spawned = false;
        this.deleted = false;
        this.settings = new DisplaySettings();

        // A display always has at least one page, because removePage refuses to drop the last one.
        // This keeps getCurrentPage valid.
        this.pages.add(new DisplayPage());
    }

    /** Marks the display as spawned. Does not show it to anyone. */
    public void spawn() {
        // A deleted display can never be spawned again. Spawning shows nothing by itself; viewers
        // are added through show.
        if (spawned || deleted) {
            return;
        }
        spawned = true;
    }

    /** Despawns the display for everyone and clears its viewers. */
    public void despawn() {
        if (!spawned) {
            return;
        }
        spawned = false;
        // The renderer is told to despawn before the viewer set is cleared.
        RendererManager.getInstance().despawnAll(this);
        viewers.clear();
    }

    /** Despawns the display for everyone and marks it as deleted. */
    public void delete() {
        if (deleted) {
            return;
        }
        // Deletion also works on an unspawned display. Afterwards spawn, show, update and refresh
        // are no-ops.
        spawned = false;
        RendererManager.getInstance().despawnAll(this);
        viewers.clear();
        this.deleted = true;
    }

    /** Updates the display information shown to viewers. */
    public void update() {
        if (!spawned || deleted) {
            return;
        }
        RendererManager.getInstance().update(this);
    }

    /** Rebuilds the display entity information showed to viewers (e.g. after a page change). */
    public void refresh() {
        if (!spawned || deleted) {
            return;
        }
        RendererManager.getInstance().rebuild(this);
    }

    /** Shows a display to a particular player. */
    public void show(Player player) {
        if (deleted) {
            return;
        }
        // The viewer is recorded and spawnFor is called even when the display is not spawned.
        viewers.add(player.getUniqueId());
        RendererManager.getInstance().spawnFor(this, player);
    }

    /** Shows a display to a particular player. For use with offline players. */
    public void show(UUID playerId) {
        if (deleted) {
            return;
        }
        // An offline player is only recorded. Nothing is rendered for them here.
        viewers.add(playerId);
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            RendererManager.getInstance().spawnFor(this, player);
        }
    }

    /** Hides a display from a particular player. */
    public void hide(Player player) {
        // Hiding works even on a deleted display and is harmless if the player was not a viewer.
        viewers.remove(player.getUniqueId());
        RendererManager.getInstance().despawnFor(this, player);
    }

    /** Hides a display from a particular player. For use with offline players. */
    public void hide(UUID playerId) {
        viewers.remove(playerId);
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            RendererManager.getInstance().despawnFor(this, player);
        }
    }

    /** Whether the player is among the display's viewers. */
    public boolean isViewing(Player player) {
        return viewers.contains(player.getUniqueId());
    }

    /** Whether the player is among the display's viewers. */
    public boolean isViewing(UUID playerId) {
        return viewers.contains(playerId);
    }

    /** Hides a display from all viewers. */
    public void hideAll() {
        // Iterate over a copy of the viewer set.
        new HashSet<>(viewers).forEach(viewerId -> {
            Player viewer = Bukkit.getPlayer(viewerId);
            if (viewer != null) {
                RendererManager.getInstance().despawnFor(this, viewer);
            }
        });
        // Viewers who are offline are dropped without a renderer call.
        viewers.clear();
    }

    /** Gives an immutable view of the current display-viewers collection. */
    public Set<UUID> getViewers() {
        return Collections.unmodifiableSet(viewers);
    }

    public DisplayPage getCurrentPage() {
        return pages.get(currentPage);
    }

    public DisplayPage getPage(int pageNumber) {
        if (pageNumber < 0 || pageNumber >= pages.size()) {
            return null;
        }
        return pages.get(pageNumber);
    }

    public void addPage(DisplayPage page) {
        pages.add(page);
    }

    public void removePage(int pageNumber) {
        if (pages.size() <= 1) {
            return;
        }
        // An out-of-range index throws from List.remove. The current index follows its page when a
        // page before it goes, is clamped when it falls past the end, and no rebuild happens here.
        pages.remove(pageNumber);
        if (pageNumber < currentPage) {
            currentPage--;
        }
        if (currentPage >= pages.size()) {
            currentPage = pages.size() - 1;
        }
    }

    public void nextPage() {
        // This wraps around. With 3 pages, page 2 goes to page 0.
        setPage((currentPage + 1) % pages.size());
    }

    public void previousPage() {
        // Adding the size keeps the operand non-negative. With 3 pages, page 0 goes back to page
        // 2.
        setPage((currentPage - 1 + pages.size()) % pages.size());
    }

    public void setPage(int newPage) {
        // An out-of-range page is ignored silently.
        if (newPage < 0 || newPage >= pages.size()) {
            return;
        }
        this.currentPage = newPage;
        // This calls rebuild directly, not refresh, so the spawned and deleted flags are not
        // checked here.
        RendererManager.getInstance().rebuild(this);
    }

    public int getPageCount() {
        return pages.size();
    }

    public void move(Location newLocation) {
        this.location = newLocation.clone();
        // A clone is stored, but the renderer receives the caller's Location itself.
        RendererManager.getInstance().move(this, newLocation);
    }

    public Location getLocation() {
        // This returns a copy, so callers cannot move the display by changing the result.
        return location.clone();
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }
}
