package com.syvivia.decentDisplays.command;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.manager.DisplayManager;
import com.syvivia.decentDisplays.utils.Colors;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shared helpers used by all DecentDisplays sub-commands.
 */
public final class CommandUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private CommandUtil() {}

    // ─── Messaging ────────────────────────────────────────────────────────────

    public static void err(CommandSender sender, String msg) {
        send(sender, errorPrefix() + msg);
    }

    public static void msg(CommandSender sender, String msg) {
        send(sender, messagePrefix() + msg);
    }

    private static void send(CommandSender sender, String raw) {
        // Use the same colour pipeline as all other plugin output.
        Colors.send(sender, raw);
    }

    /** Returns the configured message prefix, or the default if config is unavailable. */
    public static String messagePrefix() {
        // Before onLoad() or before onEnable() loads the config, this falls back to the default
        // prefix.
        DecentDisplays plugin = DecentDisplays.getInstance();
        if (plugin != null && plugin.getPluginConfig() != null) {
            return plugin.getPluginConfig().getMessagePrefix();
        }
        return "&8[&bDecentDisplays&8] &f";
    }

    /** Returns the configured error prefix, substituting &f → &c if possible. */
    public static String errorPrefix() {
        String prefix = messagePrefix();
        // Example: "&8[&bDecentDisplays&8] &f" becomes "&8[&bDecentDisplays&8] &c", so error text
        // is red instead of white.
        if (prefix.endsWith("&f"))   return prefix.substring(0, prefix.length() - 2) + "&c";
        // Same substitution for prefixes written with the section sign. "§f" is two chars, so two
        // are cut.
        if (prefix.endsWith("§f")) return prefix.substring(0, prefix.length() - 2) + "§c";
        // Any other prefix just gets "&c" appended, so the message that follows is always red.
        return prefix + "&c";
    }

    // ─── Player helper ────────────────────────────────────────────────────────

    /**
     * Returns the sender as a {@link Player}, or sends an error and returns {@code null}
     * if the sender is not a player.
     */
    public static Player requirePlayer(CommandSender sender) {
        // Callers must return when this yields null; the error has already been sent.
        if (sender instanceof Player p) return p;
        err(sender, "This command can only be used in-game.");
        return null;
    }

    // ─── Tab-complete helpers ─────────────────────────────────────────────────

    /**
     * Filters a list to only those that start with {@code prefix} (case-insensitive).
     */
    public static List<String> filter(List<String> options, String prefix) {
        // An empty prefix matches every option. The result is sorted in natural, case-sensitive
        // order.
        String lower = prefix.toLowerCase();
        return options.stream()
                      .filter(s -> s.toLowerCase().startsWith(lower))
                      .sorted()
                      .collect(Collectors.toList());
    }

    /** Returns display names that start with {@code prefix}. */
    public static List<String> displayNames(String prefix) {
        // Filters a copy of the current display names, not the live key set.
        return CommandUtil.filter(
                List.copyOf(DisplayManager.getInstance().getDisplays().keySet()),
                prefix);
    }

    // ─── Parsing ──────────────────────────────────────────────────────────────

    /** Parses a double, sending an error and returning {@code null} on failure. */
    public static Double parseDouble(CommandSender sender, String raw, String fieldName) {
        // Returns null rather than throwing, so callers can simply abort on null.
        try { return Double.parseDouble(raw); }
        catch (NumberFormatException e) {
            CommandUtil.err(sender, fieldName + " must be a number (got '&e" + raw + "&c').");
            return null;
        }
    }

    /** Parses an integer, sending an error and returning {@code null} on failure. */
    public static Integer parseInt(CommandSender sender, String raw, String fieldName) {
        // Values outside the int range also fail here and produce the same error.
        try { return Integer.parseInt(raw); }
        catch (NumberFormatException e) {
            CommandUtil.err(sender, fieldName + " must be an integer (got '&e" + raw + "&c').");
            return null;
        }
    }

    /** Joins args from {@code start} onward back into a single string separated by spaces. */
    public static String join(String[] args, int start) {
        // Example: join(["a","b","c"], 1) gives "b c". A start at or past the end gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < args.length; i++) {
            if (i > start) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }
}
