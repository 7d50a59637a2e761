/*
 * Runs the plugin-wide reload and then confirms it to the sender; any arguments are ignored.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * /decentdisplays reload
 */
public class ReloadSubCommand implements SubCommand {

    private final DecentDisplays plugin;

    public ReloadSubCommand(DecentDisplays plugin) { this.plugin = plugin; }

    @Override public String       getName()        { return "reload"; }
    @Override public String       getUsage()       { return "/decentdisplays reload"; }
    @Override public String       getDescription() { return "Reloads all displays from disk."; }
    @Override public String       getPermission()  { return "decentdisplays.admin"; }
    @Override public List<String> getAliases()     { return List.of("rl"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // The reload runs on the calling thread, so the confirmation is sent only after it
        // returns, and an exception thrown by reload means no confirmation is sent.
        plugin.reload();
        CommandUtil.msg(sender, "&aDisplays reloaded.");
    }
}
