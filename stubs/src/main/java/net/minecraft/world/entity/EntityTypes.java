// Stand-in for the Minecraft server (not a server): the display entity types, under the constant names of every version.
package net.minecraft.world.entity;

public final class EntityTypes<T extends Display> {

    private static final EntityTypes<Display.ItemDisplay> ITEM = new EntityTypes<>("item_display");
    private static final EntityTypes<Display.BlockDisplay> BLOCK = new EntityTypes<>("block_display");
    private static final EntityTypes<Display.TextDisplay> TEXT = new EntityTypes<>("text_display");

    public static final EntityTypes<Display.ItemDisplay> ae = ITEM, af = ITEM, ah = ITEM, ar = ITEM,
            as = ITEM, at = ITEM, av = ITEM, aw = ITEM;
    public static final EntityTypes<Display.BlockDisplay> j = BLOCK, p = BLOCK, q = BLOCK, r = BLOCK;
    public static final EntityTypes<Display.TextDisplay> aX = TEXT, aY = TEXT, bb = TEXT, bu = TEXT,
            bv = TEXT, bw = TEXT, bx = TEXT, bA = TEXT, bD = TEXT;

    private final String name;

    private EntityTypes(String name) {
        this.name = name;
    }

    /** The kind as the packet lines show it, e.g. "text_display". */
    @Override
    public String toString() {
        return name;
    }
}
