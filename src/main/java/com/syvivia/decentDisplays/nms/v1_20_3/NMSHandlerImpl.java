/*
 * Shows display entities to one player purely through packets built from NMS classes; the NMS
 * displays created here never join the world. spawnDisplay announces an entity under a
 * caller-chosen id, and updateMetadata configures a temporary display of the line's kind and sends
 * its data values under that id. teleportDisplay moves the entity and destroyDisplays removes ids
 * in bulk. Nothing is stored between calls, so the caller owns the ids and should spawn one before
 * updating or moving it.
 */
package com.syvivia.decentDisplays.nms.v1_20_3;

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
import org.bukkit.craftbukkit.v1_20_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_20_R3.entity.CraftPlayer;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/**
 * NMS handler for Minecraft 1.20.3 (spigotmc mappings).
 * Constructs display entities directly via NMS classes and sends them as packets.
 */
public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        // The cast requires a CraftBukkit player; any other Player implementation throws
        // ClassCastException.
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD share one type and BLOCK has its own, matching what updateMetadata
        // constructs for them; every other line type, TEXT and ANIMATION included, gets the type
        // updateMetadata uses for text displays.
        EntityTypes<?> entityType = switch (type) {
            case ITEM, HEAD -> EntityTypes.af;
            case BLOCK -> EntityTypes.j;
            default -> EntityTypes.aY;
        };

        // A new random UUID is made on each call, so spawning the same entityId again gives the
        // client a different UUID each time.
        PacketPlayOutSpawnEntity spawnPacket = new PacketPlayOutSpawnEntity(
                entityId,
                UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                (EntityTypes) entityType,
                0,
                Vec3D.b,
                0.0);

        nmsPlayer.c.b(spawnPacket);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings, List<DisplayLine> lines,
                               DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        Display nmsDisplay;

        // Each branch builds a fresh NMS display and configures it through its Bukkit view from
        // getBukkitEntity. HEAD differs from ITEM only in the configurer call, and only the text
        // path receives settings, displayName and startIndex before applyShared.
        switch (type) {
            case ITEM -> {
                nmsDisplay = new Display.ItemDisplay(EntityTypes.af, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new Display.ItemDisplay(EntityTypes.af, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead((ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new Display.BlockDisplay(EntityTypes.j, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock((BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case TEXT, ANIMATION -> {
                nmsDisplay = new Display.TextDisplay(EntityTypes.aY, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText((TextDisplay) nmsDisplay.getBukkitEntity(), settings, lines, player, displayName, startIndex);
            }
            // Line types without a branch return before applyShared, so no metadata packet is sent
            // for them.
            default -> {
                return;
            }
        }

        // Runs after the type-specific step, so a property set by both ends up with the shared
        // value.
        DisplayEntityConfigurer.applyShared((org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.b<?>> dataValues = nmsDisplay.an().c();

        if (dataValues != null) {
            // The packet carries the caller's entityId rather than the temporary entity's own id,
            // so the values belong to the entity spawnDisplay announced.
            PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.c.b(metadataPacket);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // A text display is built for every line type, because the packet is made from this entity
        // and only the id, coordinates, yaw and pitch set next come from the arguments.
        Display.TextDisplay dummy = new Display.TextDisplay(EntityTypes.aY, craftWorld.getHandle());
        dummy.e(entityId);
        dummy.a_(location.getX(), location.getY(), location.getZ());
        dummy.r(location.getYaw());
        dummy.s(location.getPitch());

        PacketPlayOutEntityTeleport teleportPacket = new PacketPlayOutEntityTeleport(dummy);
        nmsPlayer.c.b(teleportPacket);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // All ids share one packet; an empty array still builds and sends one.
        PacketPlayOutEntityDestroy destroyPacket = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.c.b(destroyPacket);
    }
}
