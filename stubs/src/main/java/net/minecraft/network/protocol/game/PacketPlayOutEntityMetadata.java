// Stand-in for the Minecraft server (not a server): the packet that sets an entity's data values on one client.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.stream.Collectors;

public class PacketPlayOutEntityMetadata {

    private final String description;

    public PacketPlayOutEntityMetadata(int id, List<?> items) {
        description = "metadata #" + id + " " + items.stream().map(String::valueOf).collect(Collectors.joining(", "));
    }

    @Override
    public String toString() {
        return description;
    }
}
