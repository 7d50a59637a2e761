// Stand-in for the Minecraft server (not a server): the base of every event.
package org.bukkit.event;

public abstract class Event {
}
