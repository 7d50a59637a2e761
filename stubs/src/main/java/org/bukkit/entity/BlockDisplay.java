// Stand-in for the Minecraft server (not a server): the Bukkit view of a block display entity.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {

    void setBlock(BlockData block);
}
