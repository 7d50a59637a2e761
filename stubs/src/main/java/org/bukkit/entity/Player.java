// Stand-in for the Minecraft server (not a server): the Bukkit view of a player.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    /** A copy of the player's location. */
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);
}
