// Stand-in for the Minecraft server (not a server): a display entity that is never in a world: its Bukkit view records what the plugin sets,
// its data watcher lists those values, and it carries the id and place a teleport packet is made from.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.DataWatcher;
import net.minecraft.server.level.WorldServer;
import net.minecraft.world.phys.Vec3D;
import standin.entity.StandinBlockDisplay;
import standin.entity.StandinDisplay;
import standin.entity.StandinItemDisplay;
import standin.entity.StandinTextDisplay;

public abstract class Display {

    private final StandinDisplay view;
    private int id;
    private Vec3D position = Vec3D.c;
    private float yaw;
    private float pitch;

    Display(StandinDisplay view) {
        this.view = view;
    }

    public org.bukkit.entity.Display getBukkitEntity() {
        return view;
    }

    public int id() {
        return id;
    }

    public PositionMoveRotation place() {
        return new PositionMoveRotation(position, Vec3D.c, yaw, pitch);
    }

    // The data watcher, by the name and item type of each version.
    public DataWatcher<DataWatcher.b<?>> aj() {
        return new DataWatcher<>(view.recorded(), DataWatcher.b::new);
    }

    public DataWatcher<DataWatcher.b<?>> al() {
        return aj();
    }

    public DataWatcher<DataWatcher.b<?>> an() {
        return aj();
    }

    public DataWatcher<DataWatcher.c<?>> ap() {
        return new DataWatcher<>(view.recorded(), DataWatcher.c::new);
    }

    public DataWatcher<DataWatcher.c<?>> ar() {
        return ap();
    }

    public DataWatcher<DataWatcher.c<?>> au() {
        return ap();
    }

    public DataWatcher<DataWatcher.c<?>> aC() {
        return ap();
    }

    public DataWatcher<DataWatcher.c<?>> aD() {
        return ap();
    }

    // The id, position, yaw and pitch setters, by the names of each version.
    public void e(int id) {
        this.id = id;
    }

    public void e(double x, double y, double z) {
        position = new Vec3D(x, y, z);
    }

    public void a_(double x, double y, double z) {
        e(x, y, z);
    }

    public void f(float yaw) {
        this.yaw = yaw;
    }

    public void a_(float yaw) {
        f(yaw);
    }

    public void r(float yaw) {
        f(yaw);
    }

    public void t(float yaw) {
        f(yaw);
    }

    public void e(float pitch) {
        this.pitch = pitch;
    }

    public void b_(float pitch) {
        e(pitch);
    }

    public void s(float pitch) {
        e(pitch);
    }

    public void u(float pitch) {
        e(pitch);
    }

    public static class TextDisplay extends Display {

        public TextDisplay(EntityTypes<TextDisplay> type, WorldServer world) {
            super(new StandinTextDisplay());
        }
    }

    public static class ItemDisplay extends Display {

        public ItemDisplay(EntityTypes<ItemDisplay> type, WorldServer world) {
            super(new StandinItemDisplay());
        }
    }

    public static class BlockDisplay extends Display {

        public BlockDisplay(EntityTypes<BlockDisplay> type, WorldServer world) {
            super(new StandinBlockDisplay());
        }
    }
}
