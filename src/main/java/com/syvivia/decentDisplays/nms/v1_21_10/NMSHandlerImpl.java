/*
 * Drives display entities that only one player's client sees, converting each request into a
 * packet that is passed to that player's handle. spawnDisplay announces an entity under a
 * caller-supplied id. updateMetadata builds a detached display entity, lets
 * DisplayEntityConfigurer set its type-specific and shared settings, and forwards the resulting
 * data values under the same id. teleportDisplay builds its packet directly from an id and a
 * position record, and destroyDisplays removes several ids in one packet. All follow-up calls must
 * carry the id used at spawn, since nothing else links them.
 */
package com.syvivia.decentDisplays.nms.v1_21_10;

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
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.phys.Vec3D;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R6.CraftWorld;
import org.bukkit.craftbukkit.v1_21_R6.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class NMSHandlerImpl implements NMSHandler {

    @Override
    public void spawnDisplay(Player player, int entityId, Location location, DisplayLine.LineType type) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        // ITEM and HEAD map to one constant, the same one passed to the ItemDisplay constructor
        // below. The default, the TextDisplay constant, also catches ANIMATION and any unlisted
        // type.
        EntityTypes<?> nmsType = switch (type) {
            case ITEM, HEAD -> EntityTypes.av;
            case BLOCK      -> EntityTypes.r;
            default         -> EntityTypes.bA;
        };

        // The UUID is random on every call, and pitch comes before yaw in this constructor.
        PacketPlayOutSpawnEntity packet = new PacketPlayOutSpawnEntity(
                entityId, UUID.randomUUID(),
                location.getX(), location.getY(), location.getZ(),
                location.getPitch(), location.getYaw(),
                nmsType, 0, Vec3D.c, 0);

        nmsPlayer.g.b(packet);
    }

    @Override
    public void updateMetadata(Player player, int entityId, DisplaySettings settings,
                               List<DisplayLine> lines, DisplayLine.LineType type, String displayName, int startIndex) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        CraftWorld craftWorld = (CraftWorld) player.getWorld();

        // The entity created in these cases is never registered under entityId; it exists only to
        // collect the configured values.
        net.minecraft.world.entity.Display nmsDisplay;
        switch (type) {
            case ITEM -> {
                nmsDisplay = new net.minecraft.world.entity.Display.ItemDisplay(
                        EntityTypes.av, craftWorld.getHandle());
                DisplayEntityConfigurer.configureItem(
                        (org.bukkit.entity.ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case HEAD -> {
                nmsDisplay = new net.minecraft.world.entity.Display.ItemDisplay(
                        EntityTypes.av, craftWorld.getHandle());
                DisplayEntityConfigurer.configureHead(
                        (org.bukkit.entity.ItemDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case BLOCK -> {
                nmsDisplay = new net.minecraft.world.entity.Display.BlockDisplay(
                        EntityTypes.r, craftWorld.getHandle());
                DisplayEntityConfigurer.configureBlock(
                        (org.bukkit.entity.BlockDisplay) nmsDisplay.getBukkitEntity(), lines, player);
            }
            case TEXT, ANIMATION -> {
                nmsDisplay = new net.minecraft.world.entity.Display.TextDisplay(
                        EntityTypes.bA, craftWorld.getHandle());
                DisplayEntityConfigurer.configureText(
                        (org.bukkit.entity.TextDisplay) nmsDisplay.getBukkitEntity(),
                        settings, lines, player, displayName, startIndex);
            }
            // An unlisted type ends the call with nothing sent, even though spawnDisplay spawns
            // such a type with the text constant.
            default -> { return; }
        }

        // applyShared follows the type-specific configurer, so its settings are applied last.
        org.bukkit.entity.Display bukkitEntity =
                (org.bukkit.entity.Display) nmsDisplay.getBukkitEntity();
        DisplayEntityConfigurer.applyShared(bukkitEntity, settings);

        // Only a non-null list becomes a packet, addressed to entityId rather than to the
        // temporary entity.
        List<DataWatcher.c<?>> dataValues = nmsDisplay.aC().c();
        if (dataValues != null) {
            PacketPlayOutEntityMetadata packet =
                    new PacketPlayOutEntityMetadata(entityId, dataValues);
            nmsPlayer.g.b(packet);
        }
    }

    @Override
    public void teleportDisplay(Player player, int entityId, Location location) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();

        Vec3D locVec = new Vec3D(location.getX(), location.getY(), location.getZ());
        // zeroVec fills the movement slot of the record, so the packet carries no velocity.
        Vec3D zeroVec = new Vec3D(0.0, 0.0, 0.0);

        // Built straight from the id and a position record, without any dummy entity or world.
        // Unlike the spawn packet, this record takes yaw before pitch.
        PacketPlayOutEntityTeleport packet = new PacketPlayOutEntityTeleport(
                entityId,
                new PositionMoveRotation(locVec, zeroVec, location.getYaw(), location.getPitch()),
                java.util.Set.of(),
                false);

        nmsPlayer.g.b(packet);
    }

    @Override
    public void destroyDisplays(Player player, int[] entityIds) {
        EntityPlayer nmsPlayer = ((CraftPlayer) player).getHandle();
        // A single packet carries every id; an empty array still produces one.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        nmsPlayer.g.b(packet);
    }

}
