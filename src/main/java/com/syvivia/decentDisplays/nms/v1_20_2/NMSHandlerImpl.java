/*
 * Maintains client-only display entities for a single player by sending spawn, metadata, teleport
 * and destroy packets under an entity id chosen by the caller. Callers must pass the id used at
 * spawn to every later call for that display. Metadata is produced by building a throwaway
 * server-side display in the player's world and configuring it via its Bukkit wrapper with
 * DisplayEntityConfigurer. Teleports are produced from a throwaway entity positioned at the target
 * location.
 */
package com.syvivia.decentDisplays.nms.v1_20_2;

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
import org.bukkit.craftbukkit.v1_20_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R2.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/**
 * NMS handler for Minecraft 1.20.2 (v1_20_R2).
 */
public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        // The CraftPlayer cast only succeeds for CraftBukkit players; otherwise a
        // ClassCastException is thrown.
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD map to the same type and BLOCK to another. Anything else, including TEXT
        // and ANIMATION, falls to the default, the same type updateMetadata builds for those
        // lines.
        EntityTypes<?> nmsType;
        switch (type) {
            case ITEM, HEAD -> nmsType = EntityTypes.ae;
            case BLOCK -> nmsType = EntityTypes.j;
            default -> nmsType = EntityTypes.aX;
        }

        // Each spawn gets a newly generated UUID, and pitch is passed before yaw.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId, UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                nmsType, 0, Vec3D.b, 0.0);
        nmsPlayer.c.b(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type,
                               String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // Built anew on each call and never assigned entityId. It only supplies configured data
        // that is then addressed to entityId.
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
            // A line type with no case here returns without a packet, though spawnDisplay would
            // still have spawned it with its default type.
            default -> { return; }
        }

        // Applied after the per-type configuration, so any property set by both ends up with the
        // shared value.
        DisplayEntityConfigurer.applyShared(
                (org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        // Gathered after both configuration steps so their changes are in it. If the result is
        // null, no packet is sent.
        List<DataWatcher.b<?>> dataValues = nmsDisplay.al().c();
        if (dataValues != null) {
            // Keyed to entityId so the client applies it to the entity from spawnDisplay, not to
            // this throwaway.
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.c.b(packet);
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
        // The id, position and rotation are set first, since the teleport packet below is
        // constructed from the dummy.
        dummy.e(entityId);
        dummy.e(location.getX(), location.getY(), location.getZ());
        dummy.r(location.getYaw());
        dummy.s(location.getPitch());

        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(dummy);
        nmsPlayer.c.b(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Every id in the array goes out in one packet.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.c.b(packet);
    }
}
