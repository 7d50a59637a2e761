// Stand-in for the Minecraft server (not a server): the Minecraft-side world a CraftWorld hands to new entities.
package net.minecraft.server.level;

public class WorldServer {
}
