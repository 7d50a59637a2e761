/*
 * Shows display lines to a single player as entities known only to that player's client, by
 * turning each request into a packet and handing it to the player's handle. A spawn packet creates
 * the entity under an id chosen by the caller. Metadata is produced by configuring a detached
 * display entity with DisplayEntityConfigurer and copying out its data values. Teleports borrow a
 * temporary text display positioned at the target, and destroy packets drop any number of ids at
 * once. Because later packets name the entity only by id, callers must pass the spawned id to
 * every follow-up call.
 */
package com.syvivia.decentDisplays.nms.v1_21_1;

import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplaySettings;
import com.syvivia.decentDisplays.nms.DisplayEntityConfigurer;
import com.syvivia.decentDisplays.nms.NMSHandler;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.game.PacketPlayOutEntityDestroy;
import net.minecraft.network.protocol.game.PacketPlayOutEntityMetadata;
import net.minecraft.network.protocol.game.PacketPlayOutEntityTeleport;
import net.minecraft.network.protocol.game.PacketPlayOutSpawnEntity;
import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.EntityPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;

/**
 * Stateless: every method rebuilds what it needs from its parameters.
 */
public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // HEAD reuses the ITEM constant, matching the ItemDisplay both cases build in
        // updateMetadata. Everything not listed, ANIMATION included, takes the constant used for
        // TextDisplay.
        EntityTypes<?> nmsType = switch (type) {
            case ITEM, HEAD -> EntityTypes.ah;
            case BLOCK -> EntityTypes.j;
            default -> EntityTypes.bb;
        };

        // Each spawn gets a fresh random UUID, so only entityId stays stable across respawns.
        // Pitch is passed before yaw here.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId,
                UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                nmsType,
                0, Vec3D.b, 0);

        nmsPlayer.c.b(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // Each case yields the entity its configurer filled in. That entity is never given
        // entityId and serves only as a source of data values.
        net.minecraft.world.entity.Display nmsDisplay = switch (type) {
            case ITEM -> {
                net.minecraft.world.entity.Display.ItemDisplay d =
                        new net.minecraft.world.entity.Display.ItemDisplay(
                                EntityTypes.ah, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem(
                        (org.bukkit.entity.ItemDisplay) d.getBukkitEntity(), lines, player);
                yield d;
            }
            case HEAD -> {
                net.minecraft.world.entity.Display.ItemDisplay d =
                        new net.minecraft.world.entity.Display.ItemDisplay(
                                EntityTypes.ah, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead(
                        (org.bukkit.entity.ItemDisplay) d.getBukkitEntity(), lines, player);
                yield d;
            }
            case BLOCK -> {
                net.minecraft.world.entity.Display.BlockDisplay d =
                        new net.minecraft.world.entity.Display.BlockDisplay(
                                EntityTypes.j, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock(
                        (org.bukkit.entity.BlockDisplay) d.getBukkitEntity(), lines, player);
                yield d;
            }
            case TEXT, ANIMATION -> {
                net.minecraft.world.entity.Display.TextDisplay d =
                        new net.minecraft.world.entity.Display.TextDisplay(
                                EntityTypes.bb, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText(
                        (org.bukkit.entity.TextDisplay) d.getBukkitEntity(),
                        settings, lines, player, displayName, startIndex);
                yield d;
            }
            // A type with no case yields null, which the check below turns into an early return
            // with no packet sent.
            default -> null;
        };

        // Stops before applyShared, because the cast and the call both need a real entity.
        if (nmsDisplay == null) return;

        // Runs after the type-specific step, so the shared settings land on top of those values
        // before they are read.
        DisplayEntityConfigurer.applyShared(
                (org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.c<?>> dataValues = nmsDisplay.ar().c();
        // A null result sends nothing; a non-null list is wrapped under entityId, so the client
        // applies it to the spawned entity rather than to this temporary one.
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.c.b(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // Build a minimal dummy entity at the target location to produce a correct teleport packet
        net.minecraft.world.entity.Display.TextDisplay dummy =
                new net.minecraft.world.entity.Display.TextDisplay(
                        EntityTypes.bb, craftWorld.getHandle());
        // Every value the teleport packet needs is applied to the dummy first, because the packet
        // constructor copies them from the dummy.
        dummy.e(entityId);
        dummy.a_(location.getX(), location.getY(), location.getZ());
        dummy.t(location.getYaw());
        dummy.u(location.getPitch());

        PacketPlayOutEntityTeleport teleportPacket = new PacketPlayOutEntityTeleport(dummy);
        nmsPlayer.c.b(teleportPacket);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // One packet covers every id in the array, however many there are.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.c.b(packet);
    }

}
