// Stand-in for the Minecraft server (not a server): an item of a material; a player head's meta keeps its owner.
package org.bukkit.inventory;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {

    private final Material type;
    private PlayerProfile owner;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    /** A copy of the item's meta: a SkullMeta for a player head. */
    public ItemMeta getItemMeta() {
        if (type == Material.PLAYER_HEAD) {
            HeadMeta meta = new HeadMeta();
            meta.profile = owner;
            return meta;
        }
        return new ItemMeta() {};
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (meta instanceof HeadMeta head && type == Material.PLAYER_HEAD) {
            owner = head.profile;
        }
        return true;
    }

    private static final class HeadMeta implements SkullMeta {

        private PlayerProfile profile;

        @Override
        public boolean setOwningPlayer(Player player) {
            profile = Bukkit.createProfile(player.getName());
            return true;
        }

        @Override
        public void setPlayerProfile(PlayerProfile profile) {
            this.profile = profile;
        }

        @Override
        public PlayerProfile getPlayerProfile() {
            return profile;
        }
    }
}
