// Stand-in for the Minecraft server (not a server): marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
