/*
 * Turns text written with '&' or '§' color codes, including hex colors, into Adventure components,
 * and can first resolve PlaceholderAPI placeholders for a player. For the player path,
 * applyPlaceholders handles fallback tags first and then resolves the remaining placeholders, and
 * colorize(text, player) parses the result. Whether PlaceholderAPI is present is worked out once
 * and kept in a static field until resetPapiCache clears it.
 */
package com.syvivia.decentDisplays.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Colors {
    
    /**
     * Uses '&' as the code character and reads hex colors in the repeated '&x&r&r&g&g&b&b' form;
     * colorize and colorizeToString both go through it, so parsing and writing text back use the
     * same format.
     */
    public static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.builder()
        .character('&')
        .hexColors()
        .useUnusualXRepeatedCharacterHexFormat()
        .build();
    
    // Matches <fallback:%placeholder%>text<fallback/>; the text is used when the placeholder resolves to nothing
    private static final Pattern PLACEHOLDER_FALLBACK = Pattern.compile("<fallback:(%[^>]+%)>(.*?)<fallback/>");
    
    /**
     * A null value means the check has not run yet. Once set, the cached answer stays the same
     * even if PlaceholderAPI is loaded or unloaded later, until resetPapiCache is called.
     */
    private static Boolean papiAvailable = null;
    
    private Colors() {}

    /**
     * Asks the plugin manager only on the first call, or on the first call after resetPapiCache,
     * and answers later calls from the cached value.
     */
    public static boolean isPapiAvailable() {
        if (papiAvailable == null) {
            papiAvailable = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        }
        return papiAvailable;
    }

    public static void resetPapiCache() {
        papiAvailable = null;
    }
    
    /**
     * Null or empty text gives Component.empty() rather than a component that holds only a reset
     * code.
     */
    public static Component colorize(String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        return SERIALIZER.deserialize(legacyInput(text));
    }

    
    public static String applyPlaceholders(String text, Player player) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        
        // Fallback tags must be handled before the general pass. Otherwise the '%...%' inside a
        // tag could be replaced first, and the pattern, which needs a '%...%' group, would no
        // longer find the tag.
        text = applyPlaceholderFallbacks(text, player);
        
        if (isPapiAvailable() && player != null) {
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        
        return text;
    }
    
    private static String applyPlaceholderFallbacks(String text, Player player) {
        Matcher matcher = PLACEHOLDER_FALLBACK.matcher(text);
        
        // The first find() only checks whether any tag exists, so text without tags comes back
        // unchanged and no builder is made. reset() is needed because that find() already moved
        // the matcher past the first tag.
        if (!matcher.find()) {
            return text;
        }
        
        matcher.reset();
        StringBuilder result = new StringBuilder();
        
        while (matcher.find()) {
            String placeholder = matcher.group(1);
            String fallback = matcher.group(2);

            if (fallback != null) {
                // Spaces just inside the tag are dropped, so "<fallback:%x%> Guest <fallback/>"
                // falls back to "Guest".
                fallback = fallback.trim();
            }

            // Without PlaceholderAPI or a player, value stays the raw placeholder.
            // isPlaceholderEmpty counts that as unresolved, so the fallback text is used instead.
            String value = placeholder;
            if (isPapiAvailable() && player != null) {
                value = PlaceholderAPI.setPlaceholders(player, placeholder);
            }

            if (isPlaceholderEmpty(value, placeholder)) {
                value = fallback != null ? fallback : "";
            }

            // quoteReplacement stops a resolved value that contains '$' or '\' from being read as
            // a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        
        matcher.appendTail(result);
        return result.toString();
    }

    // A placeholder counts as empty when blank or left unresolved
    private static boolean isPlaceholderEmpty(String value, String originalPlaceholder) {
        if (value == null || value.isBlank()) {
            return true;
        }

        return value.equals(originalPlaceholder) || value.equalsIgnoreCase(originalPlaceholder);
    }

    private static String firstNonNull(String... values) {
        for (String value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }
    
    /**
     * Placeholders are resolved before color codes are parsed, so any '&' codes inside resolved
     * values are also turned into colors.
     */
    public static Component colorize(String text, Player player) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }
        
        String processed = applyPlaceholders(text, player);
        return SERIALIZER.deserialize(legacyInput(processed));
    }
    
    public static void send(CommandSender sender, String message) {
        if (message == null || message.isEmpty()) {
            return;
        }
        
        Component component = colorize(message);
        
        // Audiences get the component directly; other senders get it serialized to a '§' string,
        // the form the legacy chat path reads.
        if (sender instanceof Audience) {
            ((Audience) sender).sendMessage(component);
        } else {
            sender.sendMessage(LegacyComponentSerializer.legacySection().serialize(component));
        }
    }
    
    public static String decolorize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        
        // Parses the codes into a component and then writes it back as plain text, so both '&' and
        // '§' codes are removed.
        return PlainTextComponentSerializer.plainText().serialize(colorize(text));
    }
    
    public static String colorizeToString(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        // Writes the parsed component back with SERIALIZER, so '§' input comes out using '&'
        // codes.
        return SERIALIZER.serialize(colorize(text));
    }

    // Normalizes section-sign codes to '&' and prefixes a reset code
    private static String legacyInput(String text) {
        // Replacing '§' with '&' lets SERIALIZER, which reads only '&', parse both forms. The
        // indexOf check skips the replace when no '§' is present.
        if (text.indexOf(LegacyComponentSerializer.SECTION_CHAR) >= 0) {
            text = text.replace(LegacyComponentSerializer.SECTION_CHAR, '&');
        }
        return "&r" + text;
    }
}
