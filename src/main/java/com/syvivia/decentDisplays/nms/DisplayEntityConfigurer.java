package com.syvivia.decentDisplays.nms;

import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplaySettings;
import com.syvivia.decentDisplays.display.LineContentResolver;
import com.syvivia.decentDisplays.utils.Colors;
import com.syvivia.decentDisplays.utils.ItemParser;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.Color;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.util.Transformation;

/**
 * Pure helper that configures Bukkit {@code Display} entities from
 * {@link DisplaySettings} and {@link DisplayLine} data. Contains no NMS
 * references so it can be shared across all version-specific modules.
 */
public final class DisplayEntityConfigurer {

    private DisplayEntityConfigurer() {}

    /**
     * Configures a {@link TextDisplay} from settings and lines.
     *
     * @param display       the display entity proxy to configure
     * @param settings      display settings
     * @param lines         lines to show
     * @param player        viewer, used for placeholder and color parsing
     * @param displayName   name of the display, passed to the line resolver
     * @param lineStartIndex index of the first line, passed to the line resolver
     */
    public static void configureText(TextDisplay display,
                                     DisplaySettings settings,
                                     List<DisplayLine> lines,
                                     Player player,
                                     String displayName,
                                     int lineStartIndex) {
        // All lines go into one text entity, joined by '\n'. Each line is resolved with its
        // overall index, so numbering carries on across entities: with lineStartIndex 3, the
        // second line resolves as index 4.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) text.append('\n');
            text.append(LineContentResolver.resolve(
                    lines.get(i),
                    displayName,
                    lineStartIndex + i,
                    player));
        }
        // Colors are applied once to the joined text, after every line's content has been
        // resolved.
        display.text(Colors.colorize(text.toString(), player));
        // The float width is rounded to the nearest int, so 200.6 becomes 201.
        display.setLineWidth(Math.round(settings.getLineWidth()));
        display.setAlignment(settings.getTextAlignment());

        // The background shows only when the setting is on and at least one line asks for one. An
        // empty line list never shows it.
        boolean showBg = settings.isBackgroundVisible()
                && lines.stream().anyMatch(DisplayLine::isHasBackground);
        if (showBg) {
            display.setBackgroundColor(settings.getBackgroundColor());
        } else {
            // Alpha 0 makes the background invisible whatever the RGB values are.
            display.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));
        }
        // Opacity is clamped to 0..1 and scaled to 0..255, so 0.5 gives 128. Values above 127 wrap
        // to negative bytes, but the stored bits still hold the unsigned value.
        float opacity = Math.max(0f, Math.min(1f, settings.getTextOpacity()));
        display.setTextOpacity((byte) Math.round(opacity * 255));
        display.setShadowed(settings.isShadowed());
        display.setSeeThrough(settings.isSeeThrough());
    }

    /** Configures an {@link ItemDisplay} showing the given item material. */
    public static void configureItem(ItemDisplay display, List<DisplayLine> lines, Player player) {
        // With no lines, the parser gets an empty string.
        String content = lines.isEmpty() ? "" : lines.get(0).getContent();
        display.setItemStack(ItemParser.parseItem(content, player));
    }

    /** Configures an {@link ItemDisplay} as a player head, rotated 180 degrees
     *  around the Y axis via a fixed {@code left_rotation}.
     */
    public static void configureHead(ItemDisplay display, List<DisplayLine> lines, Player player) {
        String content = lines.isEmpty() ? "" : lines.get(0).getContent();
        display.setItemStack(ItemParser.parsePlayerSkull(content, player));
        display.setItemDisplayTransform(ItemDisplay.ItemDisplayTransform.HEAD);
        // Rotate the head 180 degrees around the Y axis.
        Transformation t = display.getTransformation();
        // The quaternion (x=0, y=1, z=0, w=0) is a 180-degree turn about Y. The transformation is
        // written back below so the change reaches the entity.
        t.getLeftRotation().set(0f, 1f, 0f, 0f); // x,y,z,w unit quaternion
        display.setTransformation(t);
    }

    /** Configures a {@link BlockDisplay} showing the given block material. */
    public static void configureBlock(BlockDisplay display, List<DisplayLine> lines, Player player) {
        String content = lines.isEmpty() ? "" : lines.get(0).getContent();
        display.setBlock(ItemParser.parseBlock(content, player));
    }

    /**
     * Writes the entity-transform settings (billboard, shadow radius/strength,
     * view range, interpolation, teleport duration, brightness, scale) onto a
     * {@link Display}. Used by every line type, text included.
     */
    public static void applyShared(Display entity, DisplaySettings settings) {
        // Any billboard value not listed falls back to CENTER.
        Display.Billboard billboard = switch (settings.getBillboard()) {
            case FIXED -> Display.Billboard.FIXED;
            case VERTICAL -> Display.Billboard.VERTICAL;
            case HORIZONTAL -> Display.Billboard.HORIZONTAL;
            case CENTER -> Display.Billboard.CENTER;
            default -> Display.Billboard.CENTER;
        };
        entity.setBillboard(billboard);
        entity.setShadowRadius(settings.getShadowRadius());
        entity.setShadowStrength(settings.getShadowStrength());

        // Only write these when non-default.
        if (settings.getViewRange() > 0f) {
            entity.setViewRange(settings.getViewRange());
        }
        if (settings.getInterpolationDuration() > 0) {
            entity.setInterpolationDuration(settings.getInterpolationDuration());
        }
        applyTeleportDuration(entity, settings.getTeleportDuration());

        if (settings.getBrightness() != null) {
            entity.setBrightness(settings.getBrightness());
        }
        // Scale goes through the per-axis transformation setter.
        float scale = settings.getScale();
        // Only the scale is replaced on the current transformation, so rotation set earlier (for
        // example by configureHead) is kept.
        Transformation t = entity.getTransformation();
        t.getScale().set(scale, scale, scale);
        entity.setTransformation(t);
    }

    /**
     * Calls {@code Display#setTeleportDuration(int)} via reflection so this
     * module still compiles against API versions without that method; when
     * the method is missing or cannot be invoked this is a no-op. Only acts
     * when {@code duration > 0}.
     */
    private static void applyTeleportDuration(Display entity, int duration) {
        if (duration <= 0) return;
        try {
            // The method is looked up again on every call; nothing is cached.
            Method m = Display.class.getMethod("setTeleportDuration", int.class);
            m.invoke(entity, duration);
        } catch (NoSuchMethodException ignored) {
            // API doesn't exist — server too old to support teleport interpolation
        } catch (ReflectiveOperationException ignored) {
            // couldn't invoke — leave default
        }
    }
}
