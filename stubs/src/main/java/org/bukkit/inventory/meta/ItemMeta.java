// Stand-in for the Minecraft server (not a server): the meta of an item.
package org.bukkit.inventory.meta;

public interface ItemMeta {
}
