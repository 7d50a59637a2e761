// Stand-in for the Minecraft server (not a server): a plugin the server has loaded.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
