/*
 * Controls display entities that exist only on one player's client, using packets alone:
 * spawnDisplay creates one under a caller-chosen id, updateMetadata sets its look, teleportDisplay
 * moves it and destroyDisplays removes a batch. That id is the only link between the calls, so
 * later calls must reuse the id given to spawnDisplay. Metadata and teleport packets are built
 * from throwaway server-side entities in the player's world, which DisplayEntityConfigurer
 * configures through their Bukkit wrappers.
 */
package com.syvivia.decentDisplays.nms.v1_20;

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

public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD share one type and BLOCK has its own. Every other line type, TEXT and
        // ANIMATION included, takes the default, which matches the entity updateMetadata
        // constructs for each case.
        EntityTypes<?> nmsType;
        switch (type) {
            case ITEM, HEAD -> nmsType = EntityTypes.ae;
            case BLOCK -> nmsType = EntityTypes.j;
            default -> nmsType = EntityTypes.aX;
        }

        // A new random UUID is drawn on each call, and pitch is passed ahead of yaw.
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

        // Created fresh on each call and never given entityId. Only its configured state is used,
        // sent as metadata for the client entity known under entityId.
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
            // Unlisted line types return without sending anything, so such a line spawns with the
            // default type but never gets metadata.
            default -> { return; }
        }

        // Runs after the type-specific setup, so if both set the same property, the shared value
        // is the one sent.
        DisplayEntityConfigurer.applyShared(
                (org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        // Read only after both configure steps so that their changes are included. A null list
        // sends nothing.
        List<DataWatcher.b<?>> dataValues = nmsDisplay.aj().c();
        if (dataValues != null) {
            // Uses entityId, not the throwaway entity's own id, so the values land on the entity
            // from spawnDisplay.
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
        // The id, coordinates, yaw and pitch must be set on the dummy before the packet is built
        // from it.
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
        // One packet covers every id in the array.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.c.a(packet);
    }
}
