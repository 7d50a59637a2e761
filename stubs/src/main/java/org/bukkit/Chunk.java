// Stand-in for the Minecraft server (not a server): a chunk is a world and its chunk coordinates.
package org.bukkit;

public interface Chunk {

    World getWorld();

    int getX();

    int getZ();
}
