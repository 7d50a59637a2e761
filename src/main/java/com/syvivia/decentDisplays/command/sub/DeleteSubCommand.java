/*
 * Deletes a display by name once DisplayManager confirms it exists. There is no player check, so
 * the console can use it too. Tab completion fills the first argument from existing display names.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.manager.DisplayManager;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * /decentdisplays delete <name>
 */
public class DeleteSubCommand implements SubCommand {

    private final DecentDisplays plugin;

    public DeleteSubCommand(DecentDisplays plugin) { this.plugin = plugin; }

    @Override public String       getName()        { return "delete"; }
    @Override public String       getUsage()       { return "/decentdisplays delete <name>"; }
    @Override public String       getDescription() { return "Permanently deletes a display."; }
    @Override public String       getPermission()  { return "decentdisplays.admin"; }
    @Override public List<String> getAliases()     { return List.of("del", "remove"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length < 1) { CommandUtil.err(sender, "Usage: " + getUsage()); return; }

        String name = args[0];
        // An unknown name produces an error and returns, so delete is only called for names that
        // exist.
        if (!DisplayManager.getInstance().exists(name)) {
            CommandUtil.err(sender, "No display named '§e" + name + "§c' was found.");
            return;
        }

        // Everything about the removal itself is done by DisplayManager.delete; this command only
        // reports success afterwards.
        DisplayManager.getInstance().delete(name);
        CommandUtil.msg(sender, "§aDeleted display '§e" + name + "§a'.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // displayNames matches the typed prefix case-insensitively and returns the names sorted.
        if (args.length == 1) return CommandUtil.displayNames(args[0]);
        return List.of();
    }
}
