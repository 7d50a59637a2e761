/*
 * Writes colored, prefixed messages to the server console at five levels. Each level builds its
 * text with String.format and then passes the whole string, prefix included, through
 * Colors.colorize, so '&' codes in the format or in any argument are shown as colors.
 */
package com.syvivia.decentDisplays.utils;

import org.bukkit.Bukkit;

public class Logging {
    
    private static final String PREFIX = "&8[&bDecentDisplays&8] &f";
    
    public static void info(String format, Object... args) {
        // String.format runs first, so a format string whose specifiers do not match its arguments
        // throws here before anything is sent.
        Bukkit.getConsoleSender().sendMessage(Colors.colorize(PREFIX + String.format(format, args)));
    }
    
    public static void success(String format, Object... args) {
        Bukkit.getConsoleSender().sendMessage(Colors.colorize(PREFIX + "&a✔ &f| &a" + String.format(format, args)));
    }
    
    public static void warn(String format, Object... args) {
        Bukkit.getConsoleSender().sendMessage(Colors.colorize(PREFIX + "&e! &f| &e" + String.format(format, args)));
    }
    
    public static void severe(String format, Object... args) {
        Bukkit.getConsoleSender().sendMessage(Colors.colorize(PREFIX + "&cX &f| &c" + String.format(format, args)));
    }
    
    public static void load(String format, Object... args) {
        Bukkit.getConsoleSender().sendMessage(Colors.colorize(PREFIX + "&b.. &f| &b" + String.format(format, args)));
    }
}
