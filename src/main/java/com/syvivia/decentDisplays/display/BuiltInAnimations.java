package com.syvivia.decentDisplays.display;

/** Built-in rainbow color animation helpers. */
public final class BuiltInAnimations {
    private static final char[] RAINBOW_CODES = {'c', '6', 'e', 'a', 'b', 'd'};

    private BuiltInAnimations() {
    }

    /** Whether the universal rainbow placeholder {@code &u} appears anywhere in the given text. */
    public static boolean containsUniversal(String text) {
        return text != null && text.contains("&u");
    }

    /**
     * Replace {@code &u} with a legacy color code taken from a rainbow cycle, advancing every two steps.
     */
    public static String applyUniversal(String text, long step) {
        if (text == null || !text.contains("&u")) {
            // Null becomes an empty string. Text without &u comes back unchanged.
            return text == null ? "" : text;
        }
        // The color changes every second step: steps 0–1 give c, 2–3 give 6, and step 12 wraps
        // back to c. The step must be non-negative, or the index is negative.
        char code = RAINBOW_CODES[(int) (Math.floorDiv(step, 2) % RAINBOW_CODES.length)];
        return text.replace("&u", "&" + code);
    }

    /** A single full-rainbow step - a legacy color code rotating through the hues, one code per step. */
    public static String rainbowFrame(long step) {
        // This advances one code per step, twice as fast as applyUniversal. Step 6 wraps back to
        // c.
        char code = RAINBOW_CODES[(int) (step % RAINBOW_CODES.length)];
        return "&" + code;
    }
}
