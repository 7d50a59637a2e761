// Stand-in for the Minecraft server (not a server): the Bukkit view of a text display entity.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

public interface TextDisplay extends Display {

    void text(Component text);

    void setLineWidth(int width);

    void setAlignment(TextAlignment alignment);

    void setBackgroundColor(Color color);

    void setTextOpacity(byte opacity);

    void setShadowed(boolean shadowed);

    void setSeeThrough(boolean seeThrough);

    enum TextAlignment {
        CENTER,
        LEFT,
        RIGHT
    }
}
