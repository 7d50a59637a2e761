/*
 * Drives display entities that exist only on one player's client, using raw server packets.
 * spawnDisplay announces an entity id with a type chosen from the line type. updateMetadata sets
 * its appearance, teleportDisplay moves it and destroyDisplays removes any number of ids at once.
 * The metadata is taken from a temporary server entity that is configured through its Bukkit
 * wrapper and then read, but that entity is not added to the world here. The client only applies
 * metadata and teleports to an id it already knows, so spawnDisplay must reach the player first
 * for each id.
 */
package com.syvivia.decentDisplays.nms.v1_21_8;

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
import net.minecraft.world.entity.PositionMoveRotation;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R5.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class NMSHandlerImpl implements NMSHandler {

    @SuppressWarnings("unchecked")
    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD share one type constant, and every other line type, TEXT and ANIMATION
        // included, takes the default. These are the same constants updateMetadata passes when it
        // builds its entity, so the spawned type matches the metadata sent for it.
        net.minecraft.world.entity.EntityTypes entityType;
        switch (type) {
            case ITEM, HEAD -> entityType = net.minecraft.world.entity.EntityTypes.at;
            case BLOCK -> entityType = net.minecraft.world.entity.EntityTypes.q;
            default -> entityType = net.minecraft.world.entity.EntityTypes.bx;
        }

        // A new random UUID is made on every call, so respawning the same id gives the client a
        // different UUID; the other methods address the entity only by id.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId,
                UUID.randomUUID(),
                location.getX(),
                location.getY(),
                location.getZ(),
                location.getPitch(),
                location.getYaw(),
                entityType,
                0,
                net.minecraft.world.phys.Vec3D.c,
                0.0
        );
        nmsPlayer.g.b(packet);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // The entity built below only carries metadata: its data values are sent under the
        // caller's entityId, not under the temporary entity's own id.
        Display nmsDisplay;
        switch (type) {
            case ITEM -> {
                nmsDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.at, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.at, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new Display.BlockDisplay(net.minecraft.world.entity.EntityTypes.q, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock((BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            // ANIMATION renders as a text display. Only this branch receives settings, displayName
            // and startIndex; the other types get settings only through applyShared.
            case TEXT, ANIMATION -> {
                nmsDisplay = new Display.TextDisplay(net.minecraft.world.entity.EntityTypes.bx, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText((TextDisplay) nmsDisplay.getBukkitEntity(), settings, lines, player, displayName, startIndex);
            }
            // A line type outside the handled cases returns before any packet is built, so the
            // client entity stays as it was.
            default -> {
                return;
            }
        }

        DisplayEntityConfigurer.applyShared((org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.c<?>> dataValues = nmsDisplay.au().c();
        // If the call yields null, no metadata packet is sent.
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.g.b(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        net.minecraft.world.phys.Vec3D pos = new net.minecraft.world.phys.Vec3D(
                location.getX(), location.getY(), location.getZ());
        // Velocity is always zero, so only position and rotation carry information.
        net.minecraft.world.phys.Vec3D velocity = new net.minecraft.world.phys.Vec3D(0, 0, 0);

        PositionMoveRotation posRot = new PositionMoveRotation(pos, velocity,
                location.getYaw(), location.getPitch());

        // The empty set marks no component as relative, so x, y and z are absolute world
        // coordinates.
        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(
                entityId,
                posRot,
                Set.of(),
                false
        );
        nmsPlayer.g.b(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // A single packet removes every id in the array; an empty array yields a packet that
        // removes nothing.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.g.b(packet);
    }
}
