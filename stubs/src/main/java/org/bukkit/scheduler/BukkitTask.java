// Stand-in for the Minecraft server (not a server): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
