// Stand-in for the Minecraft server (not a server): an online player: a name, a place, operator status, and
// the Minecraft-side handle that CraftBukkit's player of each version hands out.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.server.level.EntityPlayer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class StandinPlayer extends StandinSender implements Player {

    private final UUID uniqueId;
    private final EntityPlayer handle;
    private Location location;

    public StandinPlayer(String name, Location location) {
        super(name, false);
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location.clone();
        this.handle = new EntityPlayer(name);
    }

    public EntityPlayer getHandle() {
        return handle;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Puts the player there, with no event. */
    public void setLocation(Location location) {
        this.location = location.clone();
    }

    /** Prints the teleport and moves the player; a new world fires PlayerChangedWorldEvent. */
    @Override
    public boolean teleport(Location to) {
        Out.line("[" + getName() + "] teleported to " + to.getWorld().getName() + " " + Out.num(to.getX()) + " "
                + Out.num(to.getY()) + " " + Out.num(to.getZ()) + " yaw " + Out.num(to.getYaw())
                + " pitch " + Out.num(to.getPitch()));
        World from = getWorld();
        location = to.clone();
        if (from != to.getWorld()) {
            ((StandinServer) Bukkit.getServer()).getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        }
        return true;
    }
}
