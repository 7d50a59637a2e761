// Stand-in for the Minecraft server (not a server): whoever runs a command; an adventure Audience, as in Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();

    /** Takes text with legacy '§' colour codes. */
    void sendMessage(String message);

    boolean hasPermission(String permission);
}
