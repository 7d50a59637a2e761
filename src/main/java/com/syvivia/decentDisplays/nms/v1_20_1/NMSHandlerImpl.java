/*
 * Drives display entities that only one player's client sees, purely by sending packets keyed by
 * an entity id the caller picks. The same id must flow from spawnDisplay through updateMetadata
 * and teleportDisplay to destroyDisplays, since nothing else connects them. For metadata and
 * teleports, a server-side display entity is built in the player's world only to be configured or
 * positioned and then turned into a packet.
 */
package com.syvivia.decentDisplays.nms.v1_20_1;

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
import org.bukkit.craftbukkit.v1_20_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R1.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/**
 * NMS handler for Minecraft 1.20.1.
 * Identical to 1.20, built against the same internal mapping version (v1_20_R1).
 */
public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        // Casting to CraftPlayer assumes a CraftBukkit player; any other Player implementation
        // throws ClassCastException.
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // HEAD reuses the ITEM entity type, BLOCK gets its own, and the default branch covers
        // TEXT, ANIMATION and any other constant, mirroring updateMetadata's constructors.
        EntityTypes<?> nmsType;
        switch (type) {
            case ITEM, HEAD -> nmsType = EntityTypes.ae;
            case BLOCK -> nmsType = EntityTypes.j;
            default -> nmsType = EntityTypes.aX;
        }

        // The UUID is random per spawn, so respawning one id yields a different UUID. Rotation is
        // given pitch first, then yaw.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId, UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                nmsType, 0, Vec3D.b, 0.0);
        nmsPlayer.c.a(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type,
                               String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // A new entity per call whose own id is never used; its configured data is sent under
        // entityId instead.
        net.minecraft.world.entity.Display nmsDisplay;

        switch (type) {
            case ITEM -> {
                nmsDisplay = new net.minecraft.world.entity.Display.ItemDisplay(
                        EntityTypes.ae, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem(
                        (ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new net.minecraft.world.entity.Display.ItemDisplay(
                        EntityTypes.ae, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead(
                        (ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new net.minecraft.world.entity.Display.BlockDisplay(
                        EntityTypes.j, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock(
                        (BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case TEXT, ANIMATION -> {
                nmsDisplay = new net.minecraft.world.entity.Display.TextDisplay(
                        EntityTypes.aX, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText(
                        (TextDisplay) nmsDisplay.getBukkitEntity(),
                        settings, lines, player, displayName, startIndex);
            }
            // Line types without a case send no metadata, even though spawnDisplay still spawns
            // them with its default type.
            default -> { return; }
        }

        // Ordered after the per-type configure call, so shared settings win where the two overlap.
        DisplayEntityConfigurer.applyShared(
                (org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        // Taken after all configuration so the list reflects it. A null result skips the packet.
        List<DataWatcher.b<?>> dataValues = nmsDisplay.aj().c();
        if (dataValues != null) {
            // Addressed by entityId so the client updates the entity created by spawnDisplay.
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.c.a(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // Throwaway entity, only used to build the teleport packet
        net.minecraft.world.entity.Display.TextDisplay dummy =
                new net.minecraft.world.entity.Display.TextDisplay(
                        EntityTypes.aX, craftWorld.getHandle());
        // All four setters run before the packet constructor, because the packet is built from the
        // dummy's current state.
        dummy.e(entityId);
        dummy.e(location.getX(), location.getY(), location.getZ());
        dummy.a_(location.getYaw());
        dummy.b_(location.getPitch());

        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(dummy);
        nmsPlayer.c.a(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // A single packet removes all given ids at once.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.c.a(packet);
    }
}
