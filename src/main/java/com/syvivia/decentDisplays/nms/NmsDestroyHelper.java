package com.syvivia.decentDisplays.nms;

import org.bukkit.entity.Player;

/**
 * Thin wrapper around the version-specific {@code destroyDisplays} NMS call.
 *
 * <p>The handler is always invoked with a non-null, non-empty array.
 */
public final class NmsDestroyHelper {

    private NmsDestroyHelper() {}

    /** True if the caller should actually emit a destroy packet for these IDs. */
    public static boolean shouldSendDestroy(int[] entityIds) {
        // Null and zero-length arrays both count as nothing to destroy.
        return entityIds != null && entityIds.length > 0;
    }

    /**
     * Sends a single destroy call for the given entity IDs. No-op when the
     * array is null or empty so we never send an empty destroy packet.
     */
    public static void destroy(NMSHandler handler, Player player, int[] entityIds) {
        if (!shouldSendDestroy(entityIds)) return;
        // Only reached with at least one id; the handler itself does no such check.
        handler.destroyDisplays(player, entityIds);
    }
}
