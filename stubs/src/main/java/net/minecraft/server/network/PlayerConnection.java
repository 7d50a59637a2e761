// Stand-in for the Minecraft server (not a server): a player's connection; sending a packet writes its description as a line for that player.
package net.minecraft.server.network;

import standin.Out;

public class PlayerConnection {

    private final String name;

    public PlayerConnection(String name) {
        this.name = name;
    }

    public void a(Object packet) {
        Out.line("[" + name + "] << " + packet);
    }

    public void b(Object packet) {
        a(packet);
    }
}
