// Stand-in for the Minecraft server (not a server): a world that is only its name, and the Minecraft-side
// handle that CraftBukkit's world of each version hands out.
package standin;

import net.minecraft.server.level.WorldServer;
import org.bukkit.World;

public class StandinWorld implements World {

    private final String name;
    private final WorldServer handle = new WorldServer();

    public StandinWorld(String name) {
        this.name = name;
    }

    public WorldServer getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
