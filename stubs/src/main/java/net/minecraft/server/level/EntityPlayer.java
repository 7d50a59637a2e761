// Stand-in for the Minecraft server (not a server): a player's Minecraft side; every version's connection field leads to the one connection.
package net.minecraft.server.level;

import net.minecraft.server.network.PlayerConnection;

public class EntityPlayer {

    public final PlayerConnection b;
    public final PlayerConnection c;
    public final PlayerConnection f;
    public final PlayerConnection g;

    public EntityPlayer(String name) {
        b = c = f = g = new PlayerConnection(name);
    }
}
