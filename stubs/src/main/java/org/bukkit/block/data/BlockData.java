// Stand-in for the Minecraft server (not a server): the block state an entity shows: only its material here.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {

    Material getMaterial();
}
