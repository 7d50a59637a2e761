// Stand-in for the Minecraft server (not a server): the server's plugins and their event listeners.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** Registers every @EventHandler method of the listener. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls onDisable and drops the plugin's listeners, tasks and commands. */
    void disablePlugin(Plugin plugin);

    /** The loaded plugin of that name, or null. */
    Plugin getPlugin(String name);
}
