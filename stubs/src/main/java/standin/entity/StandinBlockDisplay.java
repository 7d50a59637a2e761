// Stand-in for the Minecraft server (not a server): a block display's Bukkit view that records every value set on it.
package standin.entity;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;

public class StandinBlockDisplay extends StandinDisplay implements BlockDisplay {

    @Override
    public void setBlock(BlockData block) {
        record("block", block.getMaterial().name());
    }
}
