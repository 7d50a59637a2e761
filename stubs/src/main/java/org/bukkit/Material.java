// Stand-in for the Minecraft server (not a server): a modest set of real item and block names.
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false, true),
    STONE(true, true),
    DIRT(true, true),
    GRASS_BLOCK(true, true),
    COBBLESTONE(true, true),
    OAK_LOG(true, true),
    OAK_PLANKS(true, true),
    GLASS(true, true),
    IRON_BLOCK(true, true),
    GOLD_BLOCK(true, true),
    DIAMOND_BLOCK(true, true),
    EMERALD_BLOCK(true, true),
    GLOWSTONE(true, true),
    SEA_LANTERN(true, true),
    BEACON(true, true),
    BARRIER(true, true),
    CHEST(true, true),
    PLAYER_HEAD(true, true),
    WATER(false, true),
    DIAMOND_SWORD(true, false),
    IRON_SWORD(true, false),
    DIAMOND(true, false),
    EMERALD(true, false),
    APPLE(true, false),
    GOLDEN_APPLE(true, false),
    BOW(true, false),
    COMPASS(true, false),
    NETHER_STAR(true, false);

    private final boolean item;
    private final boolean block;

    Material(boolean item, boolean block) {
        this.item = item;
        this.block = block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isBlock() {
        return block;
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException(name() + " is not a block");
        }
        return () -> this;
    }

    /** Finds a material by name, ignoring case, spaces as '_', and an optional "minecraft:" prefix; null if none. */
    public static Material matchMaterial(String name) {
        // The trim lets a padded name such as " stone " match in this stub. Bukkit does not trim,
        // so the padding turns into underscores and the lookup gives null.
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        key = key.replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
