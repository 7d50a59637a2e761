// Stand-in for CraftBukkit (not a server): the v1_21_R4 world; its Minecraft-side handle is StandinWorld's.
package org.bukkit.craftbukkit.v1_21_R4;

import standin.StandinWorld;

public class CraftWorld extends StandinWorld {

    public CraftWorld(String name) {
        super(name);
    }
}
