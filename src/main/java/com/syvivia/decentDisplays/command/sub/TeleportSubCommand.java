/*
 * Teleports the player to a point two blocks from a named display, on the opposite side to where
 * the display's yaw points. The player is turned to that same yaw, at level pitch. Non-player
 * senders, a missing name, an unknown name and an unloaded world each give an error. Tab
 * completion lists display names.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.manager.DisplayManager;

import java.util.List;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /decentdisplays teleport / tp &lt;name&gt;
 *
 * <p>Teleports the executing player to the specified display's location.
 */
public class TeleportSubCommand implements SubCommand {

    private final DecentDisplays plugin;

    public TeleportSubCommand(DecentDisplays plugin) {
        this.plugin = plugin;
    }

    @Override public String       getName()        { return "teleport"; }
    @Override public String       getUsage()       { return "/decentdisplays teleport <name>"; }
    @Override public String       getDescription() { return "Teleports you to a display."; }
    @Override public String       getPermission()  { return "decentdisplays.admin"; }
    @Override public List<String> getAliases()     { return List.of("tp"); }

    @Override
    public void execute(CommandSender sender, String[] args) {
        Player player = CommandUtil.requirePlayer(sender);
        if (player == null) return;

        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: " + getUsage());
            return;
        }

        // The lookup returns an Optional, and an empty result ends the command with an error.
        Optional<Display> opt = DisplayManager.getInstance().get(args[0]);
        if (opt.isEmpty()) {
            CommandUtil.err(sender, "No display named '§e" + args[0] + "§c' was found.");
            return;
        }

        Display display = opt.get();
        Location loc = display.getLocation();

        // A location with a null world cannot be teleported to, so this case stops here with an
        // error.
        if (loc.getWorld() == null) {
            CommandUtil.err(sender, "The display's world is not loaded.");
            return;
        }

        // Place the player 2 blocks opposite the display's yaw direction,
        // looking the display's way so they face towards it.
        float  yaw = loc.getYaw();
        // The yaw is in degrees. The vector (-sin, 0, cos) points the way the yaw faces, so adding
        // (sin·2, 0, -cos·2) steps two blocks back from it.
        double rad = Math.toRadians(yaw);
        // For example, yaw 0 faces +z, giving an offset of (0, 0, -2); yaw 90 faces -x, giving an
        // offset of (2, 0, 0). In both cases the player ends up looking toward the display.
        Location dest = loc.clone().add(Math.sin(rad) * 2.0, 0.0, -Math.cos(rad) * 2.0);
        // The display lies ahead along its own yaw, so the player keeps that yaw to face it.
        dest.setYaw(yaw);
        // Pitch is set to 0 so the player looks straight ahead. Y is left unchanged, so the player
        // stands at the display location's height.
        dest.setPitch(0f);

        player.teleport(dest);
        CommandUtil.msg(sender, "§aTeleported to display '§e" + display.getName() + "§a'.");
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) return CommandUtil.displayNames(args[0]);
        return List.of();
    }
}
