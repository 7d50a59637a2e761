// Stand-in for the Minecraft server (not a server): a world that is only its name.
package standin;

import org.bukkit.World;

public class StandinWorld implements World {

    private final String name;

    public StandinWorld(String name) {
        this.name = name;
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
