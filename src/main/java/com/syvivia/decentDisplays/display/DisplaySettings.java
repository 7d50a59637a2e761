/*
 * Bundles the visual properties of a text display entity, each typed after the matching Bukkit
 * Display or TextDisplay setting, with Lombok accessors and constructor defaults.
 */
package com.syvivia.decentDisplays.display;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Color;
import org.bukkit.entity.Display;
import org.bukkit.entity.TextDisplay;

@Getter
@Setter
public class DisplaySettings {

    private Display.Billboard billboard;
    private float scale;
    private float lineWidth;
    private boolean shadowed;
    private boolean seeThrough;
    private boolean backgroundVisible;
    private Color backgroundColor;
    private float textOpacity;
    private float shadowRadius;
    private float shadowStrength;
    private TextDisplay.TextAlignment textAlignment;
    private Display.Brightness brightness;
    private float viewRange;
    private int interpolationDuration;
    private int teleportDuration;

    public DisplaySettings() {
        this.billboard = Display.Billboard.CENTER;
        this.scale = 1.0f;
        this.lineWidth = 200f;
        this.shadowed = false;
        this.seeThrough = false;
        this.backgroundVisible = true;
        // Black background at alpha 64 out of 255, so it stays partly transparent.
        this.backgroundColor = Color.fromARGB(64, 0, 0, 0);
        this.textOpacity = 1.0f;
        this.shadowRadius = 0.0f;
        this.shadowStrength = 1.0f;
        this.textAlignment = TextDisplay.TextAlignment.CENTER;
        // Left null, so no brightness value is chosen by default.
        this.brightness = null;
        this.viewRange = 1.0f;
        // Both durations start at 0, so no interpolation or teleport time is set.
        this.interpolationDuration = 0;
        this.teleportDuration = 0;
    }
}
