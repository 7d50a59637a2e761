// Stand-in for the Minecraft server (not a server): a display entity's Bukkit view that records every value set on it.
package standin.entity;

import java.util.LinkedHashMap;
import org.bukkit.entity.Display;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import standin.Out;

public abstract class StandinDisplay implements Display {

    private final LinkedHashMap<String, String> recorded = new LinkedHashMap<>();
    private Transformation transformation = copy(new Transformation(
            new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf()));

    /** Every value set, key to text, in the order first set. */
    public LinkedHashMap<String, String> recorded() {
        return recorded;
    }

    protected void record(String key, Object value) {
        recorded.put(key, String.valueOf(value));
    }

    private static Transformation copy(Transformation t) {
        return new Transformation(new Vector3f(t.getTranslation()), new Quaternionf(t.getLeftRotation()),
                new Vector3f(t.getScale()), new Quaternionf(t.getRightRotation()));
    }

    @Override
    public void setBillboard(Billboard billboard) {
        record("billboard", billboard.name());
    }

    @Override
    public void setShadowRadius(float radius) {
        record("shadow_radius", Out.num(radius));
    }

    @Override
    public void setShadowStrength(float strength) {
        record("shadow_strength", Out.num(strength));
    }

    @Override
    public void setViewRange(float range) {
        record("view_range", Out.num(range));
    }

    @Override
    public void setInterpolationDuration(int ticks) {
        record("interpolation_duration", ticks);
    }

    @Override
    public void setTeleportDuration(int ticks) {
        record("teleport_duration", ticks);
    }

    @Override
    public void setBrightness(Brightness brightness) {
        record("brightness", brightness.getBlockLight() + "/" + brightness.getSkyLight());
    }

    @Override
    public Transformation getTransformation() {
        return copy(transformation);
    }

    @Override
    public void setTransformation(Transformation t) {
        transformation = copy(t);
        Vector3f s = t.getScale();
        Quaternionf r = t.getLeftRotation();
        // Only scale and left rotation are recorded. Translation and right rotation are kept for
        // getTransformation but leave no record.
        record("scale", Out.num(s.x) + " " + Out.num(s.y) + " " + Out.num(s.z));
        record("left_rotation", Out.num(r.x) + " " + Out.num(r.y) + " " + Out.num(r.z) + " " + Out.num(r.w));
    }
}
