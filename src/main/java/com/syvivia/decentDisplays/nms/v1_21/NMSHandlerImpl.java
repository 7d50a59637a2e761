/*
 * Turns display lines into display entities that exist only on one player's client, by building
 * entity packets from the arguments and passing each to that player's handle. spawnDisplay
 * introduces an entity under a caller-chosen id. updateMetadata configures a throwaway entity
 * through DisplayEntityConfigurer and ships its data values under that same id. teleportDisplay
 * moves the entity by means of a temporary entity placed at the target location, and
 * destroyDisplays removes a batch of ids. Every method addresses the entity only by entityId, so
 * callers must keep reusing the id they spawned with.
 */
package com.syvivia.decentDisplays.nms.v1_21;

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
 * Has no fields, so no call depends on state left by an earlier one.
 */
public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD share the constant that the ItemDisplay constructor receives in
        // updateMetadata. TEXT, ANIMATION and any other type fall to the default, the constant
        // used for TextDisplay.
        EntityTypes<?> nmsType = switch (type) {
            case ITEM, HEAD -> EntityTypes.ah;
            case BLOCK -> EntityTypes.j;
            default -> EntityTypes.bb;
        };

        // A new random UUID is made on every call, so spawning the same entityId twice gives two
        // different UUIDs. Pitch is passed ahead of yaw in this constructor.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId, UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                nmsType, 0, Vec3D.b, 0);

        nmsPlayer.c.b(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // The entity built here never receives entityId; it only carries the values the
        // configurers set, which are then sent under entityId.
        net.minecraft.world.entity.Display nmsDisplay;
        switch (type) {
            case ITEM -> {
                nmsDisplay = new net.minecraft.world.entity.Display.ItemDisplay(
                        EntityTypes.ah, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem(
                        (org.bukkit.entity.ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new net.minecraft.world.entity.Display.ItemDisplay(
                        EntityTypes.ah, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead(
                        (org.bukkit.entity.ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new net.minecraft.world.entity.Display.BlockDisplay(
                        EntityTypes.j, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock(
                        (org.bukkit.entity.BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case TEXT, ANIMATION -> {
                nmsDisplay = new net.minecraft.world.entity.Display.TextDisplay(
                        EntityTypes.bb, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText(
                        (org.bukkit.entity.TextDisplay) nmsDisplay.getBukkitEntity(),
                        settings, lines, player, displayName, startIndex);
            }
            // Types outside these cases return without sending metadata, even though spawnDisplay
            // maps such a type to the text constant.
            default -> { return; }
        }

        // Runs after the type-specific configurer, so the shared settings are layered on top of
        // what that step set.
        DisplayEntityConfigurer.applyShared(
                (org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.c<?>> dataValues = nmsDisplay.ar().c();
        // Only a non-null list yields a packet; otherwise this call sends nothing.
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.c.b(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // Create a temporary NMS display entity with the target position to generate the teleport packet
        net.minecraft.world.entity.Display.TextDisplay dummy =
                new net.minecraft.world.entity.Display.TextDisplay(
                        EntityTypes.bb, craftWorld.getHandle());
        // The teleport packet constructor reads its values from the dummy, so the id, position and
        // both angles must all be applied before it runs.
        dummy.e(entityId);
        dummy.a_(location.getX(), location.getY(), location.getZ());
        dummy.t(location.getYaw());
        dummy.u(location.getPitch());

        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(dummy);
        nmsPlayer.c.b(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // All ids travel in one packet; an empty array still builds and sends a packet that lists
        // none.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.c.b(packet);
    }

}
