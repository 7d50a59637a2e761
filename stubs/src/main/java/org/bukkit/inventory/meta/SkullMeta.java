// Stand-in for the Minecraft server (not a server): the meta of a player head: its owner.
package org.bukkit.inventory.meta;

import com.destroystokyo.paper.profile.PlayerProfile;
import org.bukkit.entity.Player;

public interface SkullMeta extends ItemMeta {

    boolean setOwningPlayer(Player player);

    void setPlayerProfile(PlayerProfile profile);

    PlayerProfile getPlayerProfile();
}
