// Stand-in for CraftBukkit (not a server): the v1_21_R7 world, with its Minecraft-side handle.
package org.bukkit.craftbukkit.v1_21_R7;

import net.minecraft.server.level.WorldServer;
import standin.StandinWorld;

public class CraftWorld extends StandinWorld {

    private final WorldServer handle = new WorldServer();

    public CraftWorld(String name) {
        super(name);
    }

    public WorldServer getHandle() {
        return handle;
    }
}
