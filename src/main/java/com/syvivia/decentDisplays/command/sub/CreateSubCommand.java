/*
 * Creates a named display at the player's own location. It rejects non-player senders, a missing
 * name, a name already in use, and names with characters other than letters, digits, _ and -. It
 * then has DisplayManager create the display, spawns it and shows it to the creator.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.manager.DisplayManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /decentdisplays create <name>
 *
 * <p>Spawns a new display at the executor's current location.
 */
public class CreateSubCommand implements SubCommand {

    private final DecentDisplays plugin;

    public CreateSubCommand(DecentDisplays plugin) { this.plugin = plugin; }

    @Override public String getName()           { return "create"; }
    @Override public String getUsage()          { return "/decentdisplays create <name>"; }
    @Override public String getDescription()    { return "Creates a new display at your location."; }
    @Override public String getPermission()     { return "decentdisplays.admin"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player player = CommandUtil.requirePlayer(sender);
        if (player == null) return;

        // Only args[0] is used as the name; any further arguments are ignored.
        if (args.length < 1) { CommandUtil.err(sender, "Usage: " + getUsage()); return; }

        String name = args[0];

        // A taken name is reported before the format check, so a duplicate gets the "already
        // exists" error even if its format is invalid.
        if (DisplayManager.getInstance().exists(name)) {
            CommandUtil.err(sender, "A display named '§e" + name + "§c' already exists.");
            return;
        }
        // matches() must cover the whole string, so "sign.1" is rejected while "sign_1" and
        // "sign-1" pass.
        if (!name.matches("[a-zA-Z0-9_\\-]+")) {
            CommandUtil.err(sender, "Name must only contain letters, numbers, _ and -.");
            return;
        }

        Display display = DisplayManager.getInstance().create(name, player.getLocation());
        display.spawn();
        // show is called only for the creating player; this command shows it to nobody else.
        display.show(player);

        CommandUtil.msg(sender, "§aCreated display '§e" + name + "§a' at your location.");
        CommandUtil.msg(sender, "§7Use §f/decentdisplays edit " + name + " §7to configure it.");
    }
}
