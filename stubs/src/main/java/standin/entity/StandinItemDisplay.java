// Stand-in for the Minecraft server (not a server): an item display's Bukkit view that records every value set on it.
package standin.entity;

import org.bukkit.entity.ItemDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class StandinItemDisplay extends StandinDisplay implements ItemDisplay {

    /** The material's name; a head with an owner adds " owner=NAME". */
    @Override
    public void setItemStack(ItemStack item) {
        String text = item.getType().name();
        if (item.getItemMeta() instanceof SkullMeta skull && skull.getPlayerProfile() != null) {
            text += " owner=" + skull.getPlayerProfile().getName();
        }
        record("item", text);
    }

    @Override
    public void setItemDisplayTransform(ItemDisplayTransform transform) {
        record("item_transform", transform.name());
    }
}
