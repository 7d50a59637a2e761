/*
 * Stores each display as its own YAML file, named after the display, in the displays folder, and
 * reads animation definitions from animations.yml into an AnimationManager. The constructor
 * creates the folder and copies the bundled animations.yml when none exists, so both are in place
 * before any load. save writes a fresh configuration that replaces the whole file. load builds the
 * display back, using PluginConfig defaults for missing keys and fixed enum values for names it
 * cannot parse. loadAll drives load for every .yml file and contains failures per file.
 */
package com.syvivia.decentDisplays.storage;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.config.PluginConfig;
import com.syvivia.decentDisplays.display.AnimationDefinition;
import com.syvivia.decentDisplays.display.AnimationFrame;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplayPage;
import com.syvivia.decentDisplays.display.DisplaySettings;
import com.syvivia.decentDisplays.manager.AnimationManager;
import com.syvivia.decentDisplays.utils.Logging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.TextDisplay;

/**
 * Handles persistence of displays to and from YAML files stored in the
 * plugin's {@code displays} folder and the animation definitions
 * stored in the plugin's {@code animations.yml}.
 *
 * <h3>Display YAML schema</h3>
 * <pre>
 * location:
 *   world: "world"
 *   x: 0.0
 *   y: 64.0
 *   z: 0.0
 *   yaw: 0.0
 *   pitch: 0.0
 * visibility-range: 64.0
 * visible-by-default: true
 * settings:
 *   billboard: CENTER        # Billboard enum name
 *   scale: 1.0
 *   line-width: 200.0
 *   shadowed: false
 *   see-through: false
 *   background-visible: true
 *   background-color:
 *     alpha: 64
 *     red: 0
 *     green: 0
 *     blue: 0
 *   text-opacity: -1
 *   shadow-radius: 0.0
 *   shadow-strength: 1.0
 *   text-alignment: CENTER   # TextAlignment enum name
 *   view-range: 1.0
 *   interpolation-duration: 0
 *   teleport-duration: 0
 * pages:
 *   0:
 *     ticks-per-page: 60
 *     lines:
 *       0:
 *         content: "Line text"
 *         type: TEXT           # LineType enum name
 *         y-offset: -0.25
 *         update-interval: 0
 *         has-background: true
 * </pre>
 *
 * <h3>Animations YAML schema</h3>
 * <pre>
 * animations:
 *   my_anim:
 *     speed: 1.0
 *     loop: true
 *     pause-between-loops: 0
 *     random-order: false
 *     frames:
 *       0:
 *         text: "Frame text"
 *         duration: 10
 * </pre>
 */
public class YamlStorage {

    private final DecentDisplays plugin;
    /**
     * Both paths are fixed at construction relative to the plugin's data folder; renaming a
     * display changes which file displayFile resolves to.
     */
    private final File displaysDir;
    private final File animationsFile;

    public YamlStorage(DecentDisplays plugin) {
        this.plugin = plugin;
        this.displaysDir = new File(plugin.getDataFolder(), "displays");
        this.animationsFile = new File(plugin.getDataFolder(), "animations.yml");
        // mkdirs also creates a missing data folder; its result is ignored, and an existing folder
        // is left as is.
        displaysDir.mkdirs();
        saveDefaultAnimations();
    }

    private void saveDefaultAnimations() {
        if (!animationsFile.exists()) {
            // Passing false never overwrites an existing file, which the exists check has already
            // ruled out.
            plugin.saveResource("animations.yml", false);
        }
    }

    /**
     * Loads animation definitions from the plugin's animations.yml and
     * registers them into the supplied {@link AnimationManager}.
     *
     * @param manager the animation manager to populate
     */
    public void loadAnimations(AnimationManager manager) {
        // With no file or no animations section, the manager is left unchanged.
        if (!animationsFile.exists()) return;
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(animationsFile);
        ConfigurationSection root = cfg.getConfigurationSection("animations");
        if (root == null) return;

        for (String name : root.getKeys(false)) {
            ConfigurationSection section = root.getConfigurationSection(name);
            // A scalar entry directly under animations has no section and is skipped.
            if (section == null) continue;

            List<AnimationFrame> frames = new ArrayList<>();

            ConfigurationSection framesSection = section.getConfigurationSection("frames");
            // When frames is a section, the list form below is never consulted, even if it could
            // also be read.
            if (framesSection != null) {
                for (String key : framesSection.getKeys(false)) {
                    ConfigurationSection frame = framesSection.getConfigurationSection(key);
                    if (frame == null) continue;
                    String text = frame.getString("text", "");
                    // Map-form frames default to empty text and a duration of 10.
                    int duration = frame.getInt("duration", 10);
                    frames.add(new AnimationFrame(text, duration));
                }
            } else {
                // List form: "text:duration", or plain text with the default duration
                List<String> list = section.getStringList("frames");
                for (String entry : list) {
                    // Splitting on the last colon lets frame text contain colons: "&aTime:
                    // 12:30:5" gives text "&aTime: 12:30" and duration 5.
                    int colonIdx = entry.lastIndexOf(':');
                    // A colon at index 0, as in ":5", fails this test, so the whole entry becomes
                    // text with duration 10.
                    if (colonIdx > 0) {
                        try {
                            // A non-numeric tail such as "Hello: world" throws here, and the
                            // untrimmed entry falls through to the default-duration frame.
                            int duration = Integer.parseInt(entry.substring(colonIdx + 1).trim());
                            frames.add(new AnimationFrame(entry.substring(0, colonIdx).trim(), duration));
                            // continue skips the fallback add, so a parsed entry yields exactly
                            // one frame.
                            continue;
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    frames.add(new AnimationFrame(entry, 10));
                }
            }

            // An animation whose frames all failed or were absent is dropped without a warning.
            if (!frames.isEmpty()) {
                double speed = section.getDouble("speed", 1.0);
                boolean loop = section.getBoolean("loop", true);
                int pauseBetweenLoops = section.getInt("pause-between-loops", 0);
                boolean randomOrder = section.getBoolean("random-order", false);
                manager.register(new AnimationDefinition(name, frames, speed, loop, pauseBetweenLoops, randomOrder));
            }
        }
    }

    // --- Save ---

    /**
     * Saves a single display to its YAML file.
     *
     * @param display the display to persist
     */
    public void save(Display display) {
        // A new YamlConfiguration starts empty, so saving replaces the file. Pages, lines or
        // brightness removed in memory disappear from disk rather than lingering.
        File file = displayFile(display.getName());
        YamlConfiguration cfg = new YamlConfiguration();

        // Location
        Location loc = display.getLocation();
        // A location with no world is saved under "world", which load then looks up like any other
        // name.
        cfg.set("location.world", loc.getWorld() != null ? loc.getWorld().getName() : "world");
        cfg.set("location.x", loc.getX());
        cfg.set("location.y", loc.getY());
        cfg.set("location.z", loc.getZ());
        cfg.set("location.yaw", loc.getYaw());
        cfg.set("location.pitch", loc.getPitch());

        // Visibility
        cfg.set("visibility-range", display.getVisibilityRange());
        cfg.set("visible-by-default", display.isVisibleByDefault());

        // Display settings
        DisplaySettings s = display.getSettings();
        // Enums are stored by name. load upper-cases billboard and text alignment, but it reads
        // line types exactly as written.
        cfg.set("settings.billboard", s.getBillboard().name());
        cfg.set("settings.scale", s.getScale());
        cfg.set("settings.line-width", s.getLineWidth());
        cfg.set("settings.shadowed", s.isShadowed());
        cfg.set("settings.see-through", s.isSeeThrough());
        cfg.set("settings.background-visible", s.isBackgroundVisible());

        // Channels are stored as separate ints and rebuilt with Color.fromARGB on load.
        Color bg = s.getBackgroundColor();
        cfg.set("settings.background-color.alpha", bg.getAlpha());
        cfg.set("settings.background-color.red", bg.getRed());
        cfg.set("settings.background-color.green", bg.getGreen());
        cfg.set("settings.background-color.blue", bg.getBlue());

        cfg.set("settings.text-opacity", s.getTextOpacity());
        cfg.set("settings.shadow-radius", s.getShadowRadius());
        cfg.set("settings.shadow-strength", s.getShadowStrength());
        cfg.set("settings.text-alignment", s.getTextAlignment().name());
        cfg.set("settings.view-range", s.getViewRange());
        cfg.set("settings.interpolation-duration", s.getInterpolationDuration());
        cfg.set("settings.teleport-duration", s.getTeleportDuration());

        // Brightness is written only when set. load restores it only when the section exists, so a
        // null brightness round-trips as absent.
        if (s.getBrightness() != null) {
            cfg.set("settings.brightness.block", s.getBrightness().getBlockLight());
            cfg.set("settings.brightness.sky", s.getBrightness().getSkyLight());
        }

        // Pages
        List<DisplayPage> pages = display.getPages();
        // Pages and lines are keyed by list index, 0 to size-1. load adds them in the order the
        // keys appear, not by their numeric value.
        for (int pi = 0; pi < pages.size(); pi++) {
            DisplayPage page = pages.get(pi);
            String pageKey = "pages." + pi;
            cfg.set(pageKey + ".ticks-per-page", page.getTicksPerPage());

            List<DisplayLine> lines = page.getLines();
            for (int li = 0; li < lines.size(); li++) {
                DisplayLine line = lines.get(li);
                String lineKey = pageKey + ".lines." + li;
                cfg.set(lineKey + ".content", line.getContent());
                cfg.set(lineKey + ".type", line.getType().name());
                cfg.set(lineKey + ".y-offset", line.getYOffset());
                cfg.set(lineKey + ".update-interval", line.getUpdateInterval());
                cfg.set(lineKey + ".has-background", line.isHasBackground());
            }
        }

        try {
            cfg.save(file);
        } catch (IOException e) {
            Logging.warn("Failed to save display '%s': %s", display.getName(), e.getMessage());
        }
    }

    // --- Load ---

    /**
     * Loads all displays from the displays directory.
     *
     * @return list of successfully loaded displays
     */
    public List<Display> loadAll() {
        List<Display> result = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which yields an empty
        // list here.
        File[] files = displaysDir.listFiles((dir, name) -> name.endsWith(".yml"));
        if (files == null) return result;

        for (File file : files) {
            // Each file is loaded inside its own try, so one broken file is logged and skipped
            // while the rest still load.
            try {
                Display d = load(file);
                // A null result means load already logged a missing world, so nothing more is
                // reported here.
                if (d != null) result.add(d);
            } catch (Exception e) {
                Logging.warn("Failed to load display from '%s': %s", file.getName(), e.getMessage());
            }
        }
        return result;
    }

    private Display load(File file) {
        // loadConfiguration reports unparseable YAML itself and returns an empty configuration.
        // Such a file then loads as a default display in the world named "world", if that world is
        // loaded.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        PluginConfig defaults = plugin.getPluginConfig();

        String worldName = cfg.getString("location.world", "world");
        World world = Bukkit.getWorld(worldName);
        // The file is left on disk, so the display appears on a later loadAll once its world is
        // loaded.
        if (world == null) {
            Logging.warn("World '%s' not loaded \u2013 skipping display '%s'.", worldName, file.getName());
            return null;
        }

        // Missing coordinates and angles read as 0.0.
        double x = cfg.getDouble("location.x");
        double y = cfg.getDouble("location.y");
        double z = cfg.getDouble("location.z");
        float yaw = (float) cfg.getDouble("location.yaw");
        float pitch = (float) cfg.getDouble("location.pitch");
        Location loc = new Location(world, x, y, z, yaw, pitch);

        // replace strips every ".yml", not just the suffix: "a.yml.yml" becomes display "a".
        String name = file.getName().replace(".yml", "");
        Display display = new Display(name, loc);
        // Absent keys take the plugin's configured defaults, not whatever the Display constructor
        // set.
        display.setVisibilityRange(cfg.getDouble("visibility-range", defaults.getDefaultVisibilityRange()));
        display.setVisibleByDefault(cfg.getBoolean("visible-by-default", defaults.getDefaultVisibleByDefault()));

        // Settings
        DisplaySettings s = display.getSettings();
        PluginConfig.DisplayDefaults dd = defaults.getDisplayDefaults();

        try {
            // A name that is not a Billboard constant falls back to CENTER, not to the configured
            // default.
            s.setBillboard(org.bukkit.entity.Display.Billboard.valueOf(cfg.getString("settings.billboard", dd.getBillboard()).toUpperCase()));
        } catch (IllegalArgumentException ignored) {
            s.setBillboard(org.bukkit.entity.Display.Billboard.CENTER);
        }
        s.setScale((float) cfg.getDouble("settings.scale", dd.getScale()));
        s.setLineWidth((float) cfg.getDouble("settings.line-width", dd.getLineWidth()));
        s.setShadowed(cfg.getBoolean("settings.shadowed", dd.isShadowed()));
        s.setSeeThrough(cfg.getBoolean("settings.see-through", dd.isSeeThrough()));
        s.setBackgroundVisible(cfg.getBoolean("settings.background-visible", dd.isBackgroundVisible()));

        int bgA = cfg.getInt("settings.background-color.alpha", dd.getBgAlpha());
        int bgR = cfg.getInt("settings.background-color.red", dd.getBgRed());
        int bgG = cfg.getInt("settings.background-color.green", dd.getBgGreen());
        int bgB = cfg.getInt("settings.background-color.blue", dd.getBgBlue());
        // Color.fromARGB rejects channels outside 0-255, such as alpha 300. That exception is not
        // caught here, so it reaches loadAll's catch and the whole display is skipped.
        s.setBackgroundColor(Color.fromARGB(bgA, bgR, bgG, bgB));

        s.setTextOpacity((float) cfg.getDouble("settings.text-opacity", dd.getTextOpacity()));
        s.setShadowRadius((float) cfg.getDouble("settings.shadow-radius", dd.getShadowRadius()));
        s.setShadowStrength((float) cfg.getDouble("settings.shadow-strength", dd.getShadowStrength()));

        try {
            s.setTextAlignment(TextDisplay.TextAlignment.valueOf(
                    cfg.getString("settings.text-alignment", dd.getTextAlignment()).toUpperCase()));
        } catch (IllegalArgumentException ignored) {
            s.setTextAlignment(TextDisplay.TextAlignment.CENTER);
        }

        s.setViewRange((float) cfg.getDouble("settings.view-range", dd.getViewRange()));
        s.setInterpolationDuration(cfg.getInt("settings.interpolation-duration", dd.getInterpolationDuration()));
        s.setTeleportDuration(cfg.getInt("settings.teleport-duration", dd.getTeleportDuration()));

        if (cfg.contains("settings.brightness")) {
            // A missing sub-key reads as -1. Values are narrowed to byte, so 300 becomes 44, and
            // any exception from Brightness ends the load in loadAll's catch.
            byte block = (byte) cfg.getInt("settings.brightness.block", -1);
            byte sky = (byte) cfg.getInt("settings.brightness.sky", -1);
            s.setBrightness(new org.bukkit.entity.Display.Brightness(block, sky));
        }

        // Pages
        display.getPages().clear();

        ConfigurationSection pagesSection = cfg.getConfigurationSection("pages");
        if (pagesSection != null) {
            // Keys are taken in file order and their numbers are ignored, so a hand-edited file
            // listing key 1 before 0 loads that page first.
            for (String pageKey : pagesSection.getKeys(false)) {
                ConfigurationSection pageSection = pagesSection.getConfigurationSection(pageKey);
                if (pageSection == null) continue;

                DisplayPage page = new DisplayPage();
                page.setTicksPerPage(pageSection.getInt("ticks-per-page", defaults.getDefaultTicksPerPage()));

                ConfigurationSection linesSection = pageSection.getConfigurationSection("lines");
                if (linesSection != null) {
                    for (String lineKey : linesSection.getKeys(false)) {
                        ConfigurationSection lineSection = linesSection.getConfigurationSection(lineKey);
                        if (lineSection == null) continue;

                        String content = lineSection.getString("content", "");
                        // The type name is not upper-cased: "text" or an unknown name like "IMAGE"
                        // fails valueOf and falls back to TEXT.
                        String typeName = lineSection.getString("type", "TEXT");
                        double yOffset = lineSection.getDouble("y-offset", defaults.getDefaultLineYOffset());
                        int interval = lineSection.getInt("update-interval", defaults.getDefaultLineUpdateInterval());
                        boolean hasBackground = lineSection.getBoolean("has-background", defaults.getDefaultLineHasBackground());

                        DisplayLine.LineType type;
                        try {
                            type = DisplayLine.LineType.valueOf(typeName);
                        } catch (IllegalArgumentException e) {
                            type = DisplayLine.LineType.TEXT;
                        }

                        DisplayLine line = new DisplayLine(content, type);
                        line.setYOffset(yOffset);
                        line.setUpdateInterval(interval);
                        line.setHasBackground(hasBackground);
                        page.addLine(line);
                    }
                }

                // A page with no lines section is still added, as an empty page.
                display.addPage(page);
            }
        }

        // Ensure at least one page
        if (display.getPages().isEmpty()) {
            // The returned display always has at least one page, even when the file has no pages
            // section or every page entry was skipped.
            display.getPages().add(new DisplayPage());
        }

        return display;
    }

    // --- Delete ---

    /**
     * Deletes the YAML file for the given display name from disk.
     *
     * @param name the display name (without .yml)
     */
    public void delete(String name) {
        File file = displayFile(name);
        // A missing file is a silent no-op; only an existing file that cannot be deleted is
        // logged.
        if (file.exists() && !file.delete()) {
            Logging.warn("Failed to delete display file: %s.yml", name);
        }
    }

    private File displayFile(String name) {
        // The display name maps directly to the file name; load reverses this by stripping ".yml".
        return new File(displaysDir, name + ".yml");
    }
}
