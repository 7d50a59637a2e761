/*
 * Checks AnimationManager's timing on two-frame animations (A then B) that are registered by a
 * shared helper. Each tick returns whether any shown frame changed, so the tests trace tick by
 * tick how frame duration, speed, looping, the pause at the loop, unknown names and clearState
 * affect that result and the current text.
 */
package com.syvivia.decentDisplays.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvivia.decentDisplays.display.AnimationDefinition;
import com.syvivia.decentDisplays.display.AnimationFrame;

import java.util.List;

import org.junit.jupiter.api.Test;

class AnimationManagerTest {

    private final AnimationManager manager = new AnimationManager();

    /**
     * Every test starts here. It registers frames A and B with the same duration and reads the
     * state once before any tick, so that read must show A.
     */
    private String register(String name, double speed, boolean loop, int pause, int duration) {
        manager.register(new AnimationDefinition(name,
                List.of(new AnimationFrame("A", duration), new AnimationFrame("B", duration)),
                speed, loop, pause, false));
        String key = AnimationManager.stateKey("board", 0, name);
        assertEquals("A", manager.getCurrentText(key, name));
        return key;
    }

    @Test
    void advancesAfterTheFrameDurationAndPausesAtTheLoop() {
        // With duration 2 and speed 1, the first tick changes nothing and the second shows B. Two
        // more ticks wrap the animation back to A, which starts the 3-tick pause.
        String key = register("Loop", 1.0, true, 3, 2);
        assertFalse(manager.tick());
        assertTrue(manager.tick());
        // The lower-case name still finds "Loop", so lookups by name ignore case.
        assertEquals("B", manager.getCurrentText(key, "loop"));
        manager.tick();
        assertTrue(manager.tick());
        assertEquals("A", manager.getCurrentText(key, "loop"));
        // Three paused ticks hold frame A and report a change; then the frame counts again.
        for (int i = 0; i < 3; i++) assertTrue(manager.tick());
        assertFalse(manager.tick());
        assertTrue(manager.tick());
        assertEquals("B", manager.getCurrentText(key, "loop"));
    }

    @Test
    void speedDividesTheFrameDuration() {
        // Speed 2 halves the duration of 4 to 2 ticks, so B shows on the second tick.
        String key = register("fast", 2.0, true, 0, 4);
        manager.tick();
        assertTrue(manager.tick());
        assertEquals("B", manager.getCurrentText(key, "fast"));
    }

    @Test
    void aNonLoopingAnimationHoldsItsLastFrame() {
        // With duration 1, the first tick moves to B. Without looping, later ticks report no
        // change and B stays.
        String key = register("once", 1.0, false, 0, 1);
        assertTrue(manager.tick());
        assertFalse(manager.tick());
        assertFalse(manager.tick());
        assertEquals("B", manager.getCurrentText(key, "once"));
    }

    @Test
    void unknownAnimationsAndClearedStatesDoNotAdvance() {
        // An unknown animation gives an empty string rather than null.
        assertEquals("", manager.getCurrentText("board:0:missing", "missing"));
        String key = register("gone", 1.0, true, 0, 1);
        // Clearing by the board prefix drops the state. No tick reports a change afterwards, and
        // the next read starts over at frame A.
        manager.clearState("board");
        assertFalse(manager.tick());
        assertEquals("A", manager.getCurrentText(key, "gone"));
    }
}
