// Stand-in for the Minecraft server (not a server): the packet that spawns an entity on one client.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.phys.Vec3D;

public class PacketPlayOutSpawnEntity {

    private final String description;

    public PacketPlayOutSpawnEntity(int id, UUID uuid, double x, double y, double z, float pitch, float yaw,
                                    EntityTypes<?> type, int data, Vec3D velocity, double headYaw) {
        description = "spawn #" + id + " " + type + " at "
                + new PositionMoveRotation(new Vec3D(x, y, z), velocity, yaw, pitch);
    }

    @Override
    public String toString() {
        return description;
    }
}
