package com.syvivia.decentDisplays.manager;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.display.Display;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.Getter;

import org.bukkit.Location;

/**
 * Manages all displays in memory.
 */
public class DisplayManager {

    /**
     * Set by the constructor, so the most recently constructed manager is the one returned.
     */
    @Getter
    private static DisplayManager instance;

    private final DecentDisplays plugin;
    /**
     * Keys are the exact display names and are case-sensitive.
     */
    @Getter
    private final Map<String, Display> displays = new HashMap<>();

    public DisplayManager(DecentDisplays plugin) {
        this.plugin = plugin;
        instance = this;
    }

    // ==========================================
    // Lifecycle
    // ==========================================

    /**
     * Load all displays from YAML storage and spawn them.
     */
    public void loadAll() {
        // Each loaded display is spawned immediately. A later display with the same name replaces
        // the earlier map entry.
        plugin.getYamlStorage().loadAll().forEach(display -> {
            displays.put(display.getName(), display);
            display.spawn();
        });
    }

    /**
     * Despawn and clear all displays from memory.
     */
    public void unloadAll() {
        displays.values().forEach(Display::despawn);
        displays.clear();
    }

    /**
     * Reload by despawning all and reloading from storage.
     */
    public void reload() {
        // Everything is despawned and cleared before storage is read again, so no display stays
        // spawned from the previous load.
        unloadAll();
        loadAll();
    }

    // ==========================================
    // CRUD
    // ==========================================

    /**
     * Create a new display and persist it.
     *
     * @throws IllegalArgumentException if a display with this name already exists
     */
    public Display create(String name, Location location) {
        if (displays.containsKey(name)) {
            throw new IllegalArgumentException("A display with the name '" + name + "' already exists.");
        }

        Display display = new Display(name, location);
        // Config defaults are applied before the first save, so the stored file already contains
        // them.
        plugin.getPluginConfig().applyToNewDisplay(display);
        displays.put(name, display);
        plugin.getYamlStorage().save(display);
        return display;
    }

    /**
     * Delete a display by name.
     */
    public void delete(String name) {
        // An unknown name does nothing. Storage is deleted only when the display was held in
        // memory.
        Display display = displays.remove(name);
        if (display != null) {
            display.delete();
            plugin.getYamlStorage().delete(name);
        }
    }

    /**
     * Rename a display.
     *
     * @throws IllegalArgumentException if the new name is already taken
     */
    public void rename(Display display, String newName) {
        String oldName = display.getName();
        // Changing only the letter case of a display's own name is a no-op, and the name stays as
        // it was.
        if (oldName.equalsIgnoreCase(newName)) {
            return;
        }
        if (exists(newName)) {
            throw new IllegalArgumentException("A display with the name '" + newName + "' already exists.");
        }
        // The old map entry and the old stored file go before setName, because both are keyed by
        // name. The display is then stored again under the new name.
        displays.remove(oldName);
        plugin.getYamlStorage().delete(oldName);
        display.setName(newName);
        displays.put(newName, display);
        plugin.getYamlStorage().save(display);
        RendererManager.getInstance().renameDisplay(oldName, newName);
    }

    /**
     * Delete a display.
     */
    public void delete(Display display) {
        delete(display.getName());
    }

    /**
     * Save a display to storage.
     */
    public void save(Display display) {
        plugin.getYamlStorage().save(display);
    }

    /**
     * Get a display by name.
     */
    public Optional<Display> get(String name) {
        return Optional.ofNullable(displays.get(name));
    }

    /**
     * Check if a display with this name exists.
     */
    public boolean exists(String name) {
        return displays.containsKey(name);
    }

    /**
     * Get all displays.
     */
    public Collection<Display> getAll() {
        // A read-only view that still reflects later additions and removals.
        return Collections.unmodifiableCollection(displays.values());
    }

    /**
     * Spawn all displays.
     */
    public void spawnAll() {
        displays.values().forEach(Display::spawn);
    }

    /**
     * Despawn all displays.
     */
    public void despawnAll() {
        displays.values().forEach(Display::despawn);
    }
}
