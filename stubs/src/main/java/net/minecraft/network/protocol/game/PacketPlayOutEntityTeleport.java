// Stand-in for the Minecraft server (not a server): the packet that moves an entity on one client.
package net.minecraft.network.protocol.game;

import java.util.Set;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.PositionMoveRotation;

public class PacketPlayOutEntityTeleport {

    private final String description;

    public PacketPlayOutEntityTeleport(Display entity) {
        this(entity.id(), entity.place(), Set.of(), false);
    }

    public PacketPlayOutEntityTeleport(int id, PositionMoveRotation place, Set<?> relatives, boolean onGround) {
        description = "teleport #" + id + " to " + place;
    }

    @Override
    public String toString() {
        return description;
    }
}
