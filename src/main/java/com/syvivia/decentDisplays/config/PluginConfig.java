/*
 * Reads the defaults section of config.yml into nested holder objects and copies those values onto
 * new displays, their settings, pages and lines. load makes sure the file exists, parses it, and
 * calls read, which fills every holder field from its key or from a built-in fallback.
 * applyToNewDisplay then sets the display-level values, passes the settings to
 * applySettingsDefaults, and walks each page and line. The holder fields are package-private, so
 * read assigns them directly, while Lombok getters give outside code read-only access.
 */
package com.syvivia.decentDisplays.config;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplayPage;
import com.syvivia.decentDisplays.display.DisplaySettings;

import java.io.File;

import lombok.Getter;

import org.bukkit.Color;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.TextDisplay;

/**
 * Typed view over the "config.yml" defaults section.
 *
 * Only values that affect newly created displays / lines / pages are defaults; they are stamped onto displays through
 * the apply methods below.
 */
public class PluginConfig {
    @Getter
    private final DisplayDefaults displayDefaults = new DisplayDefaults();
    @Getter
    private final LineDefaults lineDefaults = new LineDefaults();
    @Getter
    private final PageDefaults pageDefaults = new PageDefaults();
    @Getter
    private final AnimationSettings animationSettings = new AnimationSettings();
    @Getter
    private final PerformanceSettings performanceSettings = new PerformanceSettings();
    
    @Getter
    private String messagePrefix = "&8[&bDecentDisplays&8] &f";

    /**
     * Builds a new instance on every call, so a reload means calling this again and swapping the
     * returned object.
     */
    public static PluginConfig load(DecentDisplays plugin) {
        File file = new File(plugin.getDataFolder(), "config.yml");

        // The bundled file is only extracted when none exists yet; every key is read with a fallback.
        if (!file.exists()) {
            plugin.saveResource("config.yml", false);
        }

        // Bukkit's loadConfiguration returns an empty configuration when the file cannot be read,
        // so every value then comes from the fallbacks in read.
        YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        PluginConfig config = new PluginConfig();
        config.read(cfg);
        return config;
    }

    /**
     * Each fallback equals the matching field initializer, so a missing key leaves the built-in
     * value in place. Doubles are narrowed to float where the settings take floats.
     */
    private void read(FileConfiguration cfg) {
        String path = "defaults.display.";
        displayDefaults.visibilityRange = cfg.getDouble(path + "visibility-range", 48);
        displayDefaults.visibleByDefault = cfg.getBoolean(path + "visible-by-default", true);
        displayDefaults.billboard = cfg.getString(path + "billboard", "CENTER");
        displayDefaults.scale = (float) cfg.getDouble(path + "scale", 1.0);
        displayDefaults.lineWidth = (float) cfg.getDouble(path + "line-width", 200);
        displayDefaults.shadowed = cfg.getBoolean(path + "shadowed", false);
        displayDefaults.seeThrough = cfg.getBoolean(path + "see-through", false);
        displayDefaults.backgroundVisible = cfg.getBoolean(path + "background-visible", true);
        // The channels are not range-checked here. A value such as 300 is stored as given and only
        // reaches Color.fromARGB in applySettingsDefaults, which throws for values outside 0 to
        // 255.
        displayDefaults.bgAlpha = cfg.getInt(path + "background-color.alpha", 0x40);
        displayDefaults.bgRed = cfg.getInt(path + "background-color.red", 0x00);
        displayDefaults.bgGreen = cfg.getInt(path + "background-color.green", 0x00);
        displayDefaults.bgBlue = cfg.getInt(path + "background-color.blue", 0x00);
        displayDefaults.textOpacity = (float) cfg.getDouble(path + "text-opacity", 1.0);
        displayDefaults.shadowRadius = (float) cfg.getDouble(path + "shadow-radius", 0.0);
        displayDefaults.shadowStrength = (float) cfg.getDouble(path + "shadow-strength", 1.0);
        displayDefaults.textAlignment = cfg.getString(path + "text-alignment", "CENTER");
        displayDefaults.viewRange = (float) cfg.getDouble(path + "view-range", 1.0);
        displayDefaults.interpolationDuration = cfg.getInt(path + "interpolation-duration", 0);
        displayDefaults.teleportDuration = cfg.getInt(path + "teleport-duration", 0);

        path = "defaults.line.";
        lineDefaults.yOffset = cfg.getDouble(path + "y-offset", 0.30);
        lineDefaults.updateInterval = cfg.getInt(path + "update-interval", 20);
        lineDefaults.hasBackground = cfg.getBoolean(path + "has-background", true);

        // The fallback of 0 matters because applyToNewDisplay only replaces page values that are
        // still 0.
        pageDefaults.ticksPerPage = cfg.getInt("defaults.page.ticks-per-page", 0);

        // Clamped to at least one tick, so a configured 0 or -5 becomes 1.
        animationSettings.tickInterval = Math.max(1, cfg.getInt("animations.tick-interval", 1));
        animationSettings.placeholderRefreshInAnimations =
                cfg.getBoolean("animations.placeholder-refresh-in-animations", true);
        animationSettings.unknownAnimationFallback =
                cfg.getString("animations.unknown-animation-fallback", "empty");

        performanceSettings.maxDisplaysPerWorld = cfg.getInt("performance.max-displays-per-world", -1);
        performanceSettings.skipTickWithoutPlayers = cfg.getBoolean("performance.skip-tick-without-players", true);

        // The current prefix serves as the fallback, so a missing key keeps the initializer text.
        messagePrefix = cfg.getString("messages.prefix", messagePrefix);
    }

    /** Stamps defaulted Display-level state onto a freshly created display. */
    public void applyToNewDisplay(Display display) {
        // Display-level values are always overwritten, whatever the constructor set.
        display.setVisibilityRange(displayDefaults.visibilityRange);
        display.setVisibleByDefault(displayDefaults.visibleByDefault);
        applySettingsDefaults(display.getSettings());

        for (DisplayPage page : display.getPages()) {
            // Only pages still at 0 receive the default. A page already set to 100 keeps 100, and
            // a configured default of 0 leaves every page unchanged.
            if (page.getTicksPerPage() == 0) {
                page.setTicksPerPage(pageDefaults.ticksPerPage);
            }
            for (DisplayLine line : page.getLines()) {
                applyLineDefaults(line);
            }
        }
    }

    /**
     * Overwrites every visual setting unconditionally. Enum names are upper-cased before lookup,
     * so "vertical" matches VERTICAL, while an unknown name such as "sideways" falls back to
     * CENTER.
     */
    public void applySettingsDefaults(DisplaySettings settings) {
        try {
            settings.setBillboard(org.bukkit.entity.Display.Billboard.valueOf(displayDefaults.billboard.toUpperCase()));
        } catch (IllegalArgumentException ignored) {
            settings.setBillboard(org.bukkit.entity.Display.Billboard.CENTER);
        }
        settings.setScale(displayDefaults.scale);
        settings.setLineWidth(displayDefaults.lineWidth);
        settings.setShadowed(displayDefaults.shadowed);
        settings.setSeeThrough(displayDefaults.seeThrough);
        settings.setBackgroundVisible(displayDefaults.backgroundVisible);
        // With the built-in values (alpha 0x40, all colors 0) the background is a mostly
        // transparent black.
        settings.setBackgroundColor(Color.fromARGB(displayDefaults.bgAlpha, displayDefaults.bgRed,
                displayDefaults.bgGreen, displayDefaults.bgBlue));
        settings.setTextOpacity(displayDefaults.textOpacity);
        settings.setShadowRadius(displayDefaults.shadowRadius);
        settings.setShadowStrength(displayDefaults.shadowStrength);
        try {
            settings.setTextAlignment(TextDisplay.TextAlignment.valueOf(displayDefaults.textAlignment.toUpperCase()));
        } catch (IllegalArgumentException ignored) {
            settings.setTextAlignment(TextDisplay.TextAlignment.CENTER);
        }
        settings.setViewRange(displayDefaults.viewRange);
        settings.setInterpolationDuration(displayDefaults.interpolationDuration);
        settings.setTeleportDuration(displayDefaults.teleportDuration);
    }

    /**
     * The test compares against 0.3 and 20, the same numbers as the LineDefaults initializers.
     * Both values are replaced only when both still match, so a line with y-offset 0.5 keeps its
     * interval of 20 as well. The background flag is always overwritten.
     */
    public void applyLineDefaults(DisplayLine line) {
        // Only overwrite values still at the compiled-in constants.
        if (line.getYOffset() == 0.3 && line.getUpdateInterval() == 20) {
            line.setYOffset(lineDefaults.yOffset);
            line.setUpdateInterval(lineDefaults.updateInterval);
        }
        line.setHasBackground(lineDefaults.hasBackground);
    }

    /**
     * These accessors return the same holder values that were read at load time.
     */
    public double getDefaultVisibilityRange() {
        return displayDefaults.visibilityRange;
    }

    public boolean getDefaultVisibleByDefault() {
        return displayDefaults.visibleByDefault;
    }
    public double getDefaultLineYOffset() {
        return lineDefaults.yOffset;
    }

    public int getDefaultLineUpdateInterval() {
        return lineDefaults.updateInterval;
    }

    public boolean getDefaultLineHasBackground() {
        return lineDefaults.hasBackground;
    }

    public int getDefaultTicksPerPage() {
        return pageDefaults.ticksPerPage;
    }

    /**
     * The initializers mirror the fallbacks in read, so an instance that never went through load
     * still carries the same defaults.
     */
    @Getter
    public static final class DisplayDefaults {
        double visibilityRange = 48;
        boolean visibleByDefault = true;

        String billboard = "CENTER";
        float scale = 1.0f;
        float lineWidth = 200;

        boolean shadowed = false;
        boolean seeThrough = false;

        boolean backgroundVisible = true;
        int bgAlpha = 0x40;
        int bgRed = 0x00;
        int bgGreen = 0x00;
        int bgBlue = 0x00;

        float textOpacity = 1.0f;
        float shadowRadius = 0.0f;
        float shadowStrength = 1.0f;

        String textAlignment = "CENTER";

        float viewRange = 1.0f;
        int interpolationDuration = 0;
        int teleportDuration = 0;
    }

    /**
     * A yOffset of 0.30 with an updateInterval of 20 is the pair that applyLineDefaults treats as
     * untouched.
     */
    @Getter
    public static final class LineDefaults {
        double yOffset = 0.30;

        int updateInterval = 20;

        boolean hasBackground = true;
    }

    @Getter
    public static final class PageDefaults {
        int ticksPerPage = 0;
    }

    /**
     * After read, tickInterval is never below 1. Only this constructor initializer could hold a
     * different value.
     */
    @Getter
    public static final class AnimationSettings {
        int tickInterval = 1;
        boolean placeholderRefreshInAnimations = true;
        String unknownAnimationFallback = "empty";
    }

    @Getter
    public static final class PerformanceSettings {
        int maxDisplaysPerWorld = -1;
        boolean skipTickWithoutPlayers = true;
    }
}
