// Stand-in for the Minecraft server (not a server): an ARGB colour, each channel 0-255.
package org.bukkit;

/**
 * Holds one colour as four channels, each checked on construction, so any value outside 0-255
 * throws IllegalArgumentException; two colours are equal when all four channels match.
 */
public final class Color {

    private final int alpha;
    private final int red;
    private final int green;
    private final int blue;

    private Color(int alpha, int red, int green, int blue) {
        this.alpha = check("Alpha", alpha);
        this.red = check("Red", red);
        this.green = check("Green", green);
        this.blue = check("Blue", blue);
    }

    private static int check(String channel, int value) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException(channel + " " + value + " is not between 0 and 255");
        }
        return value;
    }

    public static Color fromARGB(int alpha, int red, int green, int blue) {
        return new Color(alpha, red, green, blue);
    }

    public int getAlpha() {
        return alpha;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && alpha == c.alpha && red == c.red && green == c.green && blue == c.blue;
    }

    @Override
    public int hashCode() {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }
}
