// Stand-in for the Minecraft server (not a server): the Bukkit view of a display entity.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/**
 * Unlike Bukkit's Display, which extends Entity and has a getter for each of these settings, this
 * stub extends nothing and offers only one getter, getTransformation.
 */
public interface Display {

    void setBillboard(Billboard billboard);

    void setShadowRadius(float radius);

    void setShadowStrength(float strength);

    void setViewRange(float range);

    void setInterpolationDuration(int ticks);

    void setTeleportDuration(int ticks);

    void setBrightness(Brightness brightness);

    /** A copy of the entity's transformation. */
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    enum Billboard {
        FIXED,
        VERTICAL,
        HORIZONTAL,
        CENTER
    }

    /** Block and sky light levels, each 0-15. */
    final class Brightness {

        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            if (blockLight < 0 || blockLight > 15 || skyLight < 0 || skyLight > 15) {
                throw new IllegalArgumentException("Light levels must be between 0 and 15, got block "
                        + blockLight + ", sky " + skyLight);
            }
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }

        public int getBlockLight() {
            return blockLight;
        }

        public int getSkyLight() {
            return skyLight;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Brightness b && blockLight == b.blockLight && skyLight == b.skyLight;
        }

        @Override
        public int hashCode() {
            return blockLight * 16 + skyLight;
        }
    }
}
