/*
 * Turns display-line content into an item, a block state or a player head. Each method trims the
 * text, resolves PlaceholderAPI placeholders for the given player when the plugin is present, and
 * then reads a "<item:NAME>" or "<block:NAME>" tag, or a head token. Missing, unmatched, unknown
 * or failing input falls back to STONE or to a head with no owner, and every warning and caught
 * exception is reported through Logging.warn.
 */
package com.syvivia.decentDisplays.utils;

import com.destroystokyo.paper.profile.PlayerProfile;
import com.syvivia.decentDisplays.display.DisplayLine;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemParser {

    private ItemParser() {}

    /**
     * The single-argument form passes a null player, so no placeholders are resolved.
     */
    public static ItemStack parse(String tag) {
        return parseItem(tag, null);
    }

    public static ItemStack parse(String tag, Player player) {
        return parseItem(tag, player);
    }

    public static ItemStack parseItem(String content, Player player) {
        if (content == null || content.trim().isEmpty()) {
            return new ItemStack(Material.STONE);
        }

        try {
            String raw = content.trim();

            // Placeholders are resolved before the tag is checked, so a tag such as "<item:%x%>"
            // can choose a different material for each player.
            if (Colors.isPapiAvailable() && player != null) {
                raw = PlaceholderAPI.setPlaceholders(player, raw);
            }

            String lower = raw.toLowerCase();
            // The prefix test ignores case because it uses the lowercased copy. substring(6) drops
            // the six characters of "<item:" and the trailing '>', so "<item: diamond_sword>"
            // becomes "DIAMOND_SWORD". Content that is not in tag form falls through to STONE
            // without a warning.
            if (lower.startsWith("<item:") && raw.endsWith(">")) {
                String materialName = raw.substring(6, raw.length() - 1).trim().toUpperCase();
                Material mat = Material.matchMaterial(materialName);
                // A material that exists but cannot be an item fails this test, is logged, and
                // ends up as STONE.
                if (mat != null && mat.isItem()) {
                    return new ItemStack(mat);
                }
                Logging.warn("Unknown item material: '%s' in content: '%s'", materialName, content);
            }
        } catch (Exception e) {
            Logging.warn("Failed to parse item content '%s': %s", content, e.getMessage());
        }

        return new ItemStack(Material.STONE);
    }

    public static BlockData parseBlock(String content, Player player) {
        if (content == null || content.trim().isEmpty()) {
            return Material.STONE.createBlockData();
        }

        try {
            String raw = content.trim();
            if (Colors.isPapiAvailable() && player != null) {
                raw = PlaceholderAPI.setPlaceholders(player, raw);
            }

            String lower = raw.toLowerCase();
            if (lower.startsWith("<block:") && raw.endsWith(">")) {
                // The offset is 7 because "<block:" is one character longer than "<item:"; for
                // example "<block:oak_log>" gives "OAK_LOG".
                String materialName = raw.substring(7, raw.length() - 1).trim().toUpperCase();
                Material mat = Material.matchMaterial(materialName);
                // isBlock() rejects item-only materials, which are then logged and replaced with
                // STONE block data.
                if (mat != null && mat.isBlock()) {
                    return mat.createBlockData();
                }
                Logging.warn("Unknown block material: '%s' in content: '%s'", materialName, content);
            }
        } catch (Exception e) {
            Logging.warn("Failed to parse block content '%s': %s", content, e.getMessage());
        }

        return Material.STONE.createBlockData();
    }

    public static ItemStack parsePlayerSkull(String content, Player viewer) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        if (content == null) return skull;

        try {
            // If DisplayLine.extractHeadToken gives null or an empty token, the plain head is
            // returned with no owner set.
            String token = DisplayLine.extractHeadToken(content);
            if (token == null || token.isEmpty()) return skull;

            String resolvedName = token;
            if (Colors.isPapiAvailable() && viewer != null) {
                resolvedName = PlaceholderAPI.setPlaceholders(viewer, token);
            }
            if (resolvedName.isEmpty()) return skull;

            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            if (meta == null) return skull;

            // An online player with that exact name is set as the owner directly. Any other name
            // gets a profile built from the name alone.
            Player online = Bukkit.getPlayerExact(resolvedName);
            if (online != null) {
                meta.setOwningPlayer(online);
            } else {
                PlayerProfile profile = Bukkit.createProfile(resolvedName);
                meta.setPlayerProfile(profile);
            }
            // The meta must be written back, because getItemMeta returns a copy and changes to it
            // do not reach the item otherwise.
            skull.setItemMeta(meta);
        } catch (Exception e) {
            Logging.warn("Failed to parse head content '%s': %s", content, e.getMessage());
        }

        return skull;
    }
}
