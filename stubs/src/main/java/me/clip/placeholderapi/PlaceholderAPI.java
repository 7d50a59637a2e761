// Stand-in for PlaceholderAPI: resolves the player's name and world; any other placeholder stays as it is.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        if (player == null || text == null) {
            return text;
        }
        return text.replace("%player_name%", player.getName())
                .replace("%player_world%", player.getWorld().getName());
    }
}
