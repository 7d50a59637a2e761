/*
 * Dispatches /decentdisplays calls. onCommand picks a sub-command from the first argument, checks
 * its permission and runs it with the remaining arguments. onTabComplete offers sub-command names
 * for the first argument and then defers to the chosen sub-command. Both paths share find and
 * allowed, so lookup and permission rules are the same for running and for completing.
 */
package com.syvivia.decentDisplays.command;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.sub.AnimationsSubCommand;
import com.syvivia.decentDisplays.command.sub.CreateSubCommand;
import com.syvivia.decentDisplays.command.sub.DeleteSubCommand;
import com.syvivia.decentDisplays.command.sub.EditSubCommand;
import com.syvivia.decentDisplays.command.sub.HelpSubCommand;
import com.syvivia.decentDisplays.command.sub.ListSubCommand;
import com.syvivia.decentDisplays.command.sub.ReloadSubCommand;
import com.syvivia.decentDisplays.command.sub.TeleportSubCommand;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * /decentdisplays (alias /dd): hands each call on to the sub-command named by the first argument.
 */
public class DDCommand implements CommandExecutor, TabCompleter {

    /** Every sub-command, in the order the help page lists them. */
    @Getter
    private final List<SubCommand> subCommands;

    public DDCommand(DecentDisplays plugin) {
        // Help must stay at index 0, since onCommand runs subCommands.get(0) when no argument is
        // given. List.of makes the list unmodifiable.
        this.subCommands = List.of(
                new HelpSubCommand(this),
                new CreateSubCommand(plugin),
                new DeleteSubCommand(plugin),
                new ListSubCommand(plugin),
                new TeleportSubCommand(plugin),
                new EditSubCommand(plugin),
                new ReloadSubCommand(plugin),
                new AnimationsSubCommand());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument shows the help page.
        SubCommand sub = args.length == 0 ? subCommands.get(0) : find(args[0]);
        // Reached only when an argument was given, so args[0] exists. The label echoes what was
        // typed, so '/dd bogus' is answered with '/dd help'.
        if (sub == null) {
            CommandUtil.err(sender, "Unknown sub-command '&e" + args[0] + "&c'. Use &e/" + label + " help&c.");
            return true;
        }
        if (!allowed(sender, sub)) {
            CommandUtil.err(sender, "You don't have permission to use this command.");
            return true;
        }
        // Drops the sub-command name, so 'dd edit board scale 2' hands [board, scale, 2] on. The
        // empty array is passed as is, because copyOfRange(args, 1, 0) would throw.
        sub.execute(sender, args.length == 0 ? args : Arrays.copyOfRange(args, 1, args.length));
        // Returning true in every case keeps Bukkit from also printing the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Zero or one argument means the sub-command name is still being typed. Only names are
        // offered here, not aliases, and no permission is checked.
        if (args.length <= 1) {
            return CommandUtil.filter(subCommands.stream().map(SubCommand::getName).collect(Collectors.toList()),
                    args.length == 0 ? "" : args[0]);
        }
        SubCommand sub = find(args[0]);
        // Unknown or forbidden sub-commands complete nothing, so their arguments, such as display
        // names, are not offered.
        if (sub == null || !allowed(sender, sub)) return List.of();
        return sub.tabComplete(sender, Arrays.copyOfRange(args, 1, args.length));
    }

    /** Finds a sub-command by name or alias, ignoring case; null when there is none. */
    private SubCommand find(String name) {
        for (SubCommand sub : subCommands) {
            // The first match in list order wins, whether it matched by name or by alias.
            if (sub.getName().equalsIgnoreCase(name)
                    || sub.getAliases().stream().anyMatch(name::equalsIgnoreCase)) {
                return sub;
            }
        }
        return null;
    }

    /** An empty permission lets everyone use the sub-command. */
    private static boolean allowed(CommandSender sender, SubCommand sub) {
        return sub.getPermission().isEmpty() || sender.hasPermission(sub.getPermission());
    }
}
