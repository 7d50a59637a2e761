/*
 * Turns a DisplayLine into the text to show. Whole-line animation tags are answered from
 * AnimationManager's current frame, content holding inline or built-in animations goes to
 * TextAnimationParser, and anything else is returned as stored. Overloads without a Player pass
 * null, which skips placeholder substitution.
 */
package com.syvivia.decentDisplays.display;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.manager.AnimationManager;
import com.syvivia.decentDisplays.utils.Colors;

import org.bukkit.entity.Player;

public final class LineContentResolver {

    private LineContentResolver() {}

    public static String resolve(DisplayLine line, String displayName, int lineIndex) {
        return resolve(line, displayName, lineIndex, null);
    }

    public static String resolve(DisplayLine line, String displayName, int lineIndex, Player player) {
        if (line == null) {
            return "";
        }
        // Relies on the type stored on the line rather than re-checking the content.
        if (line.getType() == DisplayLine.LineType.ANIMATION) {
            return resolveAnimationFrame(line.getContent(), displayName, lineIndex, player);
        }
        String content = line.getContent() != null ? line.getContent() : "";
        if (TextAnimationParser.containsAnimations(content)) {
            return TextAnimationParser.resolve(content, displayName, lineIndex, player);
        }
        return content;
    }

    public static String resolveAnimationFrame(String content, String displayName, int lineIndex) {
        return resolveAnimationFrame(content, displayName, lineIndex, null);
    }

    public static String resolveAnimationFrame(String content, String displayName, int lineIndex, Player player) {
        String animName = DisplayLine.extractAnimationName(content);
        // A tag that does not parse, or an empty name such as '<anim:>', renders as an empty line.
        if (animName == null || animName.isEmpty()) {
            return "";
        }
        AnimationManager manager = AnimationManager.getInstance();
        if (manager == null) return "";
        // The key combines display name, line index and animation name, so the same animation on
        // different lines keeps separate frame state.
        String stateKey = AnimationManager.stateKey(displayName, lineIndex, animName);
        String text = manager.getCurrentText(stateKey, animName);
        // Placeholders are filled in only when a viewer is given and the plugin config enables
        // refresh inside animations.
        if (player != null && DecentDisplays.getInstance() != null
                && DecentDisplays.getInstance().getPluginConfig().getAnimationSettings().isPlaceholderRefreshInAnimations()) {
            text = Colors.applyPlaceholders(text, player);
        }
        return text;
    }
}
