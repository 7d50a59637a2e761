// Stand-in for the Minecraft server (not a server): where an entity is, how it moves and where it looks.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3D;
import standin.Out;

public record PositionMoveRotation(Vec3D position, Vec3D delta, float yaw, float pitch) {

    /** The place as the packet lines show it: "X Y Z yaw YAW pitch PITCH". */
    @Override
    public String toString() {
        return Out.num(position.x()) + " " + Out.num(position.y()) + " " + Out.num(position.z())
                + " yaw " + Out.num(yaw) + " pitch " + Out.num(pitch);
    }
}
