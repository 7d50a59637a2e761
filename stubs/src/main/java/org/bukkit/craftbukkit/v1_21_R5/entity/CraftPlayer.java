// Stand-in for CraftBukkit (not a server): the v1_21_R5 player; its Minecraft-side handle is StandinPlayer's.
package org.bukkit.craftbukkit.v1_21_R5.entity;

import org.bukkit.Location;
import standin.StandinPlayer;

public class CraftPlayer extends StandinPlayer {

    public CraftPlayer(String name, Location location) {
        super(name, location);
    }
}
