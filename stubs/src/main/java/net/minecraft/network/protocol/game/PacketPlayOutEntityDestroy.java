// Stand-in for the Minecraft server (not a server): the packet that removes entities from one client.
package net.minecraft.network.protocol.game;

import java.util.Arrays;
import java.util.stream.Collectors;

public class PacketPlayOutEntityDestroy {

    private final String description;

    public PacketPlayOutEntityDestroy(int... ids) {
        description = "destroy" + Arrays.stream(ids).mapToObj(id -> " #" + id).collect(Collectors.joining());
    }

    @Override
    public String toString() {
        return description;
    }
}
