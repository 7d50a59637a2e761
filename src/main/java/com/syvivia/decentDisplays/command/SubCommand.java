package com.syvivia.decentDisplays.command;

import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * HelpSubCommand skips the permission check when getPermission() is empty and lists every
 * sub-command except itself.
 */
public interface SubCommand {

    /** The name of the sub-command (lower-case, no slash). */
    String getName();

    /** Short usage string shown in help (e.g. {@code "/decentdisplays create <name>"}). */
    String getUsage();

    /** One-line description shown in help. */
    String getDescription();

    /** Permission required to use this sub-command. Empty string means no requirement. */
    String getPermission();

    /** Optional aliases. */
    default List<String> getAliases() { return List.of(); }

    /**
     * Executes the sub-command.
     *
     * @param sender the command sender
     * @param args   arguments after the sub-command name
     */
    void execute(CommandSender sender, String[] args);

    /**
     * Returns tab-completion suggestions.
     *
     * @param sender command sender
     * @param args   arguments after the sub-command name
     */
    default List<String> tabComplete(CommandSender sender, String[] args) {
        // By default a sub-command offers no suggestions.
        return List.of();
    }
}
