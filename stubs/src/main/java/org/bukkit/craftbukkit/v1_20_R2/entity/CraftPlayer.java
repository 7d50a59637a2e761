// Stand-in for CraftBukkit (not a server): the v1_20_R2 player, with its Minecraft-side handle.
package org.bukkit.craftbukkit.v1_20_R2.entity;

import net.minecraft.server.level.EntityPlayer;
import org.bukkit.Location;
import standin.StandinPlayer;

public class CraftPlayer extends StandinPlayer {

    private final EntityPlayer handle;

    public CraftPlayer(String name, Location location) {
        super(name, location);
        handle = new EntityPlayer(name);
    }

    public EntityPlayer getHandle() {
        return handle;
    }
}
