/*
 * Builds and sends packets for client-side display entities instead of spawning them on the
 * server. Spawn picks an entity type from the line type. Metadata builds a throwaway NMS entity of
 * the matching class, writes its fields through the Bukkit view using DisplayEntityConfigurer,
 * then sends that entity's data values under the given id. Teleport likewise builds a temporary
 * entity to produce its packet, while destroy sends the ids directly.
 */
package com.syvivia.decentDisplays.nms.v1_19_4;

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
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_19_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_19_R3.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // Each line type maps to the same entity type constant that updateMetadata constructs for
        // it. Every type other than ITEM, HEAD and BLOCK, including TEXT and ANIMATION, falls to
        // the text-display constant, so a new type must be added in both places consistently.
        EntityTypes<?> nmsType = switch (type) {
            case ITEM, HEAD -> EntityTypes.ae;
            case BLOCK -> EntityTypes.j;
            default -> EntityTypes.aX;
        };

        // A fresh random UUID is made on every spawn. Only the int entityId is reused by the later
        // metadata, teleport and destroy calls.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId,
                UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                nmsType,
                0,
                Vec3D.b,
                0
        );
        nmsPlayer.b.a(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type,
                               String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // Create a temporary (unspawned) NMS entity of the right class, then use
        // the Bukkit proxy to write the type-specific fields. Shared fields
        // (billboard, shadow, view range, etc.) are written via
        // DisplayEntityConfigurer.applyShared() for every line type.
        Display nmsDisplay;
        // ITEM and HEAD use the same entity class and differ only in what configureHead writes
        // (skull item, HEAD transform, fixed rotation). A type with no case here sends nothing.
        switch (type) {
            case ITEM:
                nmsDisplay = new Display.ItemDisplay(EntityTypes.ae, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
                break;
            case HEAD:
                nmsDisplay = new Display.ItemDisplay(EntityTypes.ae, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
                break;
            case BLOCK:
                nmsDisplay = new Display.BlockDisplay(EntityTypes.j, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock((BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
                break;
            case TEXT:
            case ANIMATION:
                nmsDisplay = new Display.TextDisplay(EntityTypes.aX, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText((TextDisplay) nmsDisplay.getBukkitEntity(),
                        settings, lines, player, displayName, startIndex);
                break;
            default:
                return;
        }

        // Shared settings run after the type-specific step. applyShared reads the transformation
        // back before setting scale, so the head rotation written just before is kept alongside
        // the new scale.
        DisplayEntityConfigurer.applyShared((org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        // Extract the raw entity data packet items.
        List<DataWatcher.b<?>> dataValues = nmsDisplay.aj().c();
        // When no data values come back, no metadata packet is sent at all.
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.b.a(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();
        // The teleport packet is built from an entity rather than raw values, so a throwaway
        // text-display entity is created and the requested id, coordinates, yaw and pitch are
        // passed into it. Its class does not depend on the line type.
        net.minecraft.world.entity.Display.TextDisplay dummy = new net.minecraft.world.entity.Display.TextDisplay(
                EntityTypes.aX, craftWorld.getHandle());
        dummy.e(entityId);
        dummy.e(location.getX(), location.getY(), location.getZ());
        dummy.f(location.getYaw());
        dummy.e(location.getPitch());

        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(dummy);
        nmsPlayer.b.a(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // All given ids go into a single destroy packet.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.b.a(packet);
    }
}
