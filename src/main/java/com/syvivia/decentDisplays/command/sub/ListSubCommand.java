/*
 * Lists every display from DisplayManager with its world, coordinates, spawned state and page
 * count, or prints a hint on how to create one when none exist.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.manager.DisplayManager;
import com.syvivia.decentDisplays.utils.Colors;

import java.util.Collection;

import org.bukkit.command.CommandSender;

/**
 * /decentdisplays list
 */
public class ListSubCommand implements SubCommand {

    private final DecentDisplays plugin;

    public ListSubCommand(DecentDisplays plugin) { this.plugin = plugin; }

    @Override public String getName()        { return "list"; }
    @Override public String getUsage()       { return "/decentdisplays list"; }
    @Override public String getDescription() { return "Lists all registered displays."; }
    @Override public String getPermission()  { return "decentdisplays.admin"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Rows are printed in the order getAll returns them; nothing is sorted here.
        Collection<Display> all = DisplayManager.getInstance().getAll();

        if (all.isEmpty()) {
            CommandUtil.msg(sender, "&7No displays exist yet. Create one with &f/decentdisplays create <name>&7.");
            return;
        }

        CommandUtil.msg(sender, "&bDisplays &8(&f" + all.size() + "&8):");
        for (Display d : all) {
            // A location with no world is printed as "?" instead of a world name.
            String world  = d.getLocation().getWorld() != null ? d.getLocation().getWorld().getName() : "?";
            // %.1f uses the default locale and rounds half-up, so x = 10.25 prints as "10.3", with
            // a comma instead of a point in some locales.
            String coords = String.format("%.1f, %.1f, %.1f", d.getLocation().getX(), d.getLocation().getY(), d.getLocation().getZ());
            String status = d.isSpawned() ? "&aspawned" : "&cdespawned";
            // Rows go through Colors.send rather than CommandUtil.msg, so only the header line
            // carries the message prefix.
            Colors.send(sender, "&8 • &e" + d.getName() + "&7 - " + world
                    + " &f" + coords
                    + "&7 [" + status + "&7]"
                    + "&7 pages=&f" + d.getPageCount());
        }
    }
}
