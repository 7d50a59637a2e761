/*
 * Holds one display line's raw text and a LineType inferred from its tag syntax, plus per-line
 * offset, background and update-interval values with Lombok accessors. Static helpers classify
 * content and extract the head token, trailing text or animation name using the same prefix and
 * length rules, so extraction offsets match what detection accepted.
 */
package com.syvivia.decentDisplays.display;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DisplayLine {

    private String content;
    private LineType type;

    private double yOffset;
    private boolean hasBackground;
    private int updateInterval;

    public DisplayLine(String content) {
        this.content = content;
        // The type is derived only here, so a later setContent call leaves the old type in place
        // unless setType is also called.
        this.type = detectType(content);
        this.yOffset = 0.3;
        this.hasBackground = true;
        this.updateInterval = 20;
    }

    public DisplayLine(String content, LineType type) {
        this(content);
        this.type = type;
    }

    /**
     * Checks run in the order ITEM, BLOCK, ANIMATION, HEAD, then TEXT. The first three require the
     * whole trimmed line to be one tag ending in '>' with no spaces, so '<item:stone> x' falls
     * through to TEXT.
     */
    public static LineType detectType(String content) {
        if (content == null) return LineType.TEXT;

        String trimmed = content.trim();
        String lower = trimmed.toLowerCase();

        if (lower.startsWith("<item:") && lower.endsWith(">") && !lower.contains(" ")) {
            return LineType.ITEM;
        }

        if (lower.startsWith("<block:") && lower.endsWith(">") && !lower.contains(" ")) {
            return LineType.BLOCK;
        }

        if (isAnimationTag(trimmed, lower)) {
            return LineType.ANIMATION;
        }

        if (lower.startsWith("<head:")) {
            int closeAngle = trimmed.indexOf('>');
            // Index 6 is where '>' sits in '<head:>', so this requires a non-empty token. For
            // example, in '<head:Steve> Hi' the '>' is at 11, so the line is HEAD.
            if (closeAngle > 6) {
                return LineType.HEAD;
            }
        }

        return LineType.TEXT;
    }

    public static String extractHeadToken(String content) {
        if (content == null) return null;
        String trimmed = content.trim();
        if (!trimmed.toLowerCase().startsWith("<head:")) return null;
        int closeAngle = trimmed.indexOf('>');
        if (closeAngle <= 6) return null;
        return trimmed.substring(6, closeAngle).trim();
    }

    /**
     * Takes whatever follows the first '>' without checking for the head prefix. Returns "" when
     * there is no '>' or when '>' is the last character.
     */
    public static String extractHeadSuffix(String content) {
        if (content == null) return "";
        String trimmed = content.trim();
        int closeAngle = trimmed.indexOf('>');
        if (closeAngle < 0 || closeAngle == trimmed.length() - 1) return "";
        return trimmed.substring(closeAngle + 1).trim();
    }

    public static String extractAnimationName(String content) {
        if (content == null) return null;
        String trimmed = content.trim();
        String lower = trimmed.toLowerCase();
        if (lower.startsWith("<animation:") && trimmed.endsWith(">") && !lower.contains(" ")) {
            return trimmed.substring(11, trimmed.length() - 1).trim();
        }
        if (lower.startsWith("<anim:") && trimmed.endsWith(">") && !lower.contains(" ")) {
            return trimmed.substring(6, trimmed.length() - 1).trim();
        }
        return null;
    }

    private static boolean isAnimationTag(String trimmed, String lower) {
        if (!trimmed.endsWith(">") || lower.contains(" ")) {
            return false;
        }
        return lower.startsWith("<animation:") || lower.startsWith("<anim:");
    }

    public enum LineType {
        TEXT,
        ITEM,
        BLOCK,
        HEAD,
        ANIMATION
    }
}
