// Stand-in for the Minecraft server (not a server): the Bukkit view of an item display entity.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemDisplay extends Display {

    void setItemStack(ItemStack item);

    void setItemDisplayTransform(ItemDisplayTransform transform);

    enum ItemDisplayTransform {
        HEAD
    }
}
