// Stand-in for the Minecraft server (not a server): a world is only its name here.
package org.bukkit;

public interface World {

    String getName();
}
