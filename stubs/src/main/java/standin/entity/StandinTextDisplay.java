// Stand-in for the Minecraft server (not a server): a text display's Bukkit view that records every value set on it.
package standin.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Color;
import org.bukkit.entity.TextDisplay;

public class StandinTextDisplay extends StandinDisplay implements TextDisplay {

    /** '&' codes for named colours and "&#rrggbb" for the others, as the viewer sees them. */
    private static final LegacyComponentSerializer AMPERSAND_HEX = LegacyComponentSerializer.builder()
            .character('&').hexColors().build();

    /** The text in '&'-code form, each line break written as a backslash and "n", so that it stays on one output line. */
    @Override
    public void text(Component text) {
        record("text", AMPERSAND_HEX.serialize(text).replace("\n", "\\n"));
    }

    @Override
    public void setLineWidth(int width) {
        record("line_width", width);
    }

    @Override
    public void setAlignment(TextAlignment alignment) {
        record("alignment", alignment.name());
    }

    @Override
    public void setBackgroundColor(Color c) {
        record("background", String.format("#%02X%02X%02X%02X", c.getAlpha(), c.getRed(), c.getGreen(), c.getBlue()));
    }

    @Override
    public void setTextOpacity(byte opacity) {
        record("text_opacity", opacity & 0xFF);
    }

    @Override
    public void setShadowed(boolean shadowed) {
        record("shadowed", shadowed);
    }

    @Override
    public void setSeeThrough(boolean seeThrough) {
        record("see_through", seeThrough);
    }
}
