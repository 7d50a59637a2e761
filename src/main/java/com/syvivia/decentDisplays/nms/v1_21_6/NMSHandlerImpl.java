/*
 * Keeps display entities on a single player's client by sending packets, without adding any entity
 * to the server world. spawnDisplay creates an entity under a caller-chosen id, updateMetadata
 * gives it its look, teleportDisplay moves it and destroyDisplays removes it. Because the id links
 * these calls, updates, moves and removal for a player need the id spawned for that player, sent
 * after the spawn. Each method casts the Bukkit player to CraftPlayer and writes at most one
 * packet through its handle.
 */
package com.syvivia.decentDisplays.nms.v1_21_6;

import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplaySettings;
import com.syvivia.decentDisplays.nms.DisplayEntityConfigurer;
import com.syvivia.decentDisplays.nms.NMSHandler;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class NMSHandlerImpl implements NMSHandler {
    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD map to the constant that updateMetadata uses for its item display, and
        // BLOCK to its block display. Everything else, TEXT and ANIMATION included, takes the
        // default, which matches the text display.
        EntityTypes<?> nmsType = switch (type) {
            case ITEM, HEAD -> EntityTypes.at;
            case BLOCK -> EntityTypes.q;
            default -> EntityTypes.bx;
        };

        // The UUID is random on every call, so re-spawning an id changes its UUID. The order here
        // is pitch then yaw, the reverse of teleportDisplay.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
            entityId,
            UUID.randomUUID(),
            location.getX(), location.getY(), location.getZ(),
            location.getPitch(), location.getYaw(),
            nmsType,
            0,
            Vec3D.c,
            0
        );

        nmsPlayer.g.b(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings, List<DisplayLine> lines, DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // A detached entity is configured only to collect its metadata for the packet
        Display nmsDisplay;

        // The entity kind chosen for each line type matches the one spawnDisplay uses, so the
        // metadata suits the client's entity. Only TEXT and ANIMATION pass settings, displayName
        // and startIndex to their type-specific step.
        switch (type) {
            case ITEM -> {
                nmsDisplay = new Display.ItemDisplay(EntityTypes.at, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new Display.ItemDisplay(EntityTypes.at, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new Display.BlockDisplay(EntityTypes.q, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock((BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case TEXT, ANIMATION -> {
                nmsDisplay = new Display.TextDisplay(EntityTypes.bx, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText((TextDisplay) nmsDisplay.getBukkitEntity(), settings, lines, player, displayName, startIndex);
            }
            // Line types not listed above return here, before any packet is built.
            default -> { return; }
        }

        // Runs after the type-specific step, so the shared settings are part of the values
        // gathered below.
        DisplayEntityConfigurer.applyShared((org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.c<?>> dataValues = nmsDisplay.au().c();
        // A null list means no metadata packet goes out for this call.
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.g.b(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        Vec3D locVec = new Vec3D(location.getX(), location.getY(), location.getZ());
        Vec3D zeroVec = new Vec3D(0, 0, 0);

        // The location gives the position, the movement vector is zero, and yaw is passed before
        // pitch. With an empty set nothing is relative, so the coordinates are taken as the new
        // absolute position.
        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(
            entityId,
            new PositionMoveRotation(
                locVec,
                zeroVec,
                location.getYaw(),
                location.getPitch()
            ),
            Set.of(),
            false
        );

        nmsPlayer.g.b(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Every id in the array goes into this one packet. With an empty array, the packet names
        // no entities.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.g.b(packet);
    }
}
