/*
 * Handles /decentdisplays animations. With no argument or "help", it prints usage and tag syntax;
 * with "list", it prints each animation registered in the AnimationManager, sorted by name, with
 * its frame count, speed and loop or hold mode. Any other action is rejected, and tab completion
 * offers "list" and "help" for the first argument.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.display.AnimationDefinition;
import com.syvivia.decentDisplays.manager.AnimationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.command.CommandSender;

/**
 * /decentdisplays animations list
 */
public class AnimationsSubCommand implements SubCommand {

    @Override
    public String getName() { return "animations"; }

    @Override
    public String getUsage() { return "/decentdisplays animations list"; }

    @Override
    public String getDescription() { return "Lists loaded text animations from animations.yml."; }

    @Override
    public String getPermission() { return "decentdisplays.admin"; }

    @Override
    public List<String> getAliases() { return List.of("anim", "anims"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Actions are matched case-insensitively, so "LIST" and "Help" also work.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            CommandUtil.msg(sender, "&7Usage: &f" + getUsage());
            CommandUtil.msg(sender, "&7Line tag: &f<anim:pulse>&7 or &f<animation:rainbow>Text</animation>");
            CommandUtil.msg(sender, "&7Shorthand: &f&u&7 cycles rainbow color.");
            return;
        }

        if (!args[0].equalsIgnoreCase("list")) {
            CommandUtil.err(sender, "Unknown action. Use: /dd animations list");
            return;
        }

        AnimationManager manager = AnimationManager.getInstance();
        // A missing manager and an empty registry give the same hint about animations.yml.
        if (manager == null || manager.getAnimationCount() == 0) {
            CommandUtil.msg(sender, "&7No animations loaded. Check plugins/DecentDisplays/animations.yml");
            return;
        }

        // The names are copied into a new list, so sorting never touches the manager's own
        // collection.
        List<String> names = new ArrayList<>(manager.getRegisteredNames());
        names.sort(Comparator.naturalOrder());
        CommandUtil.msg(sender, "&bAnimations &8(&f" + names.size() + "&8):");
        for (String name : names) {
            AnimationDefinition def = manager.get(name);
            // A name whose lookup returns null is skipped without output, so fewer rows can follow
            // than the count in the header.
            if (def == null) continue;
            // isLoop true prints a green "loop" and false prints a red "hold".
            CommandUtil.msg(sender, "&8 • &e" + name
                    + "&7 - &f" + def.getFrameCount() + " frame(s)"
                    + "&7, speed &f" + def.getSpeed()
                    + (def.isLoop() ? "&a loop" : "&c hold"));
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) return CommandUtil.filter(List.of("list", "help"), args[0]);
        return List.of();
    }
}
