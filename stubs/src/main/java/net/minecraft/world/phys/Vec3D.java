// Stand-in for the Minecraft server (not a server): a position or velocity.
package net.minecraft.world.phys;

public record Vec3D(double x, double y, double z) {

    public static final Vec3D b = new Vec3D(0, 0, 0);
    public static final Vec3D c = b;
}
