/*
 * Controls display entities that live only on a single player's client, using raw packets.
 * spawnDisplay creates an entity under an id chosen by the caller, updateMetadata fills in its
 * look, teleportDisplay repositions it and destroyDisplays removes several ids at once. No state
 * is kept between calls, and entityId is what ties them together, so a spawn has to precede any
 * metadata or teleport for that id. Every packet is handed to the player handle's f.b.
 */
package com.syvivia.decentDisplays.nms.v1_21_3;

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
import org.bukkit.craftbukkit.v1_21_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R2.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD map to one shared entity type and BLOCK to another; TEXT, ANIMATION and
        // every remaining line type fall to the default. The constants match the ones
        // updateMetadata passes when it constructs each Display, so the entity type and its
        // metadata line up.
        EntityTypes<?> entityType = switch (type) {
            case ITEM, HEAD -> EntityTypes.as;
            case BLOCK -> EntityTypes.p;
            default -> EntityTypes.bv;
        };

        // The UUID is random on each call, because the entity is referred to afterwards only by
        // entityId. Pitch precedes yaw in this constructor, and the data value and head rotation
        // are both zero.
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
                Vec3D.c,
                0.0
        );

        nmsPlayer.f.b(packet);
    }

    /**
     * A temporary Display is constructed and then configured through its Bukkit entity, and its
     * gathered data values become one metadata packet for entityId. A HEAD line, for instance,
     * yields an ItemDisplay prepared by configureHead.
     */
    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings, List<DisplayLine> lines, DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        Display nmsDisplay;
        switch (type) {
            case ITEM -> {
                nmsDisplay = new Display.ItemDisplay(EntityTypes.as, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem((org.bukkit.entity.ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new Display.ItemDisplay(EntityTypes.as, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead((org.bukkit.entity.ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new Display.BlockDisplay(EntityTypes.p, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock((org.bukkit.entity.BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case TEXT, ANIMATION -> {
                nmsDisplay = new Display.TextDisplay(EntityTypes.bv, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText((org.bukkit.entity.TextDisplay) nmsDisplay.getBukkitEntity(), settings, lines, player, displayName, startIndex);
            }
            // Any other line type returns here without a packet, although spawnDisplay would still
            // have spawned it with the default type.
            default -> { return; }
        }

        // This comes after the per-type configuration, so a property set by both steps keeps the
        // shared value.
        DisplayEntityConfigurer.applyShared((org.bukkit.entity.Display) nmsDisplay.getBukkitEntity(), settings);

        List<DataWatcher.c<?>> dataValues = nmsDisplay.au().c();
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.f.b(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        Vec3D locVec = new Vec3D(location.getX(), location.getY(), location.getZ());
        Vec3D zeroVec = new Vec3D(0.0, 0.0, 0.0);

        // The empty relative set means absolute coordinates; the velocity is zero and the
        // on-ground flag is false.
        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(
                entityId,
                new PositionMoveRotation(locVec, zeroVec, location.getYaw(), location.getPitch()),
                Set.of(),
                false
        );
        nmsPlayer.f.b(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // Every id goes into one packet, so a whole batch is removed with a single send.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.f.b(packet);
    }
}
