/*
 * Prints a framed help page with the usage and description of each sub-command that the root
 * DDCommand holds and that the sender is allowed to use. It leaves out its own entry and uses the
 * order given by getSubCommands.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.command.DDCommand;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.utils.Colors;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * /decentdisplays help
 */
public class HelpSubCommand implements SubCommand {

    private final DDCommand root;

    public HelpSubCommand(DDCommand root) { this.root = root; }

    @Override public String getName()        { return "help"; }
    @Override public String getUsage()       { return "/decentdisplays help"; }
    @Override public String getDescription() { return "Shows this help page."; }
    @Override public String getPermission()  { return ""; }
    @Override public List<String> getAliases() { return List.of("?"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Colors.send(sender, "&8\u2501\u2501\u2501\u2501\u2501\u2501 &bDecentDisplays&8 \u2501\u2501\u2501\u2501\u2501\u2501");
        for (SubCommand sub : root.getSubCommands()) {
            // An identity check, so only this very instance is left out of the listing.
            if (sub == this) continue;
            // An empty permission is always listed; otherwise the sender must hold the node.
            // Help's own empty permission lets anyone open the page.
            if (!sub.getPermission().isEmpty() && !sender.hasPermission(sub.getPermission())) continue;
            Colors.send(sender, "&b" + sub.getUsage() + "&8 - &7" + sub.getDescription());
        }
        Colors.send(sender, "&8\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501");
    }
}
