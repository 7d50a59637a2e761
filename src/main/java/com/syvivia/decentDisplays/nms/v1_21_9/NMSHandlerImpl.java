/*
 * Controls per-player, packet-only display entities: each method builds one server packet and
 * passes it through the target player's server handle. The id a caller chooses in spawnDisplay
 * links everything: updateMetadata, teleportDisplay and destroyDisplays all address the entity by
 * that id. Appearance comes from a throwaway server entity of the matching kind, which
 * DisplayEntityConfigurer shapes through its Bukkit view before its data values are copied into a
 * metadata packet. A client ignores packets for ids it has not been told to spawn, so the spawn
 * must come first.
 */
package com.syvivia.decentDisplays.nms.v1_21_9;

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
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class NMSHandlerImpl implements NMSHandler {

    @SuppressWarnings("unchecked")
    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // The line type picks one of three constants: ITEM and HEAD share one, BLOCK has its own,
        // and anything else falls to the default. updateMetadata builds its entity with the same
        // constant for each type, so the spawned kind and its metadata agree.
        net.minecraft.world.entity.EntityTypes entityType;
        switch (type) {
            case ITEM, HEAD -> entityType = net.minecraft.world.entity.EntityTypes.av;
            case BLOCK -> entityType = net.minecraft.world.entity.EntityTypes.r;
            default -> entityType = net.minecraft.world.entity.EntityTypes.bA;
        }

        // UUID.randomUUID() runs on each spawn, so the client sees a new UUID even when an id is
        // reused; all later calls use the integer id.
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

        // The server entity here is never sent itself. Only the data values read from it are,
        // tagged with the caller's entityId.
        Display nmsDisplay;
        switch (type) {
            case ITEM -> {
                nmsDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.av, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            // HEAD builds the same kind of entity as ITEM and differs only in which configurer
            // fills it.
            case HEAD -> {
                nmsDisplay = new Display.ItemDisplay(net.minecraft.world.entity.EntityTypes.av, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new Display.BlockDisplay(net.minecraft.world.entity.EntityTypes.r, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock((BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            // TEXT and ANIMATION share the text display path, the only one that is given settings,
            // displayName and startIndex directly.
            case TEXT, ANIMATION -> {
                nmsDisplay = new Display.TextDisplay(net.minecraft.world.entity.EntityTypes.bA, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText((TextDisplay) nmsDisplay.getBukkitEntity(), settings, lines, player, displayName, startIndex);
            }
            // An unhandled line type sends nothing, so the client keeps whatever metadata it had.
            default -> {
                return;
            }
        }

        // Every handled type passes through applyShared after its type-specific setup and before
        // the values are read.
        DisplayEntityConfigurer.applyShared((org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.c<?>> dataValues = nmsDisplay.aC().c();
        // A null result skips the metadata packet entirely.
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
        net.minecraft.world.phys.Vec3D velocity = new net.minecraft.world.phys.Vec3D(0, 0, 0);

        // Velocity is zero. Note that this constructor takes yaw before pitch, unlike the spawn
        // packet's argument order.
        PositionMoveRotation posRot = new PositionMoveRotation(pos, velocity,
                location.getYaw(), location.getPitch());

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

        // All given ids go out in one packet, so a single call clears many lines at once.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.g.b(packet);
    }
}
