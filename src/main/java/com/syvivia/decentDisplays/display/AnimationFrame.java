package com.syvivia.decentDisplays.display;

import lombok.Getter;

/**
 * A single frame: the text for one moment in the sequence and how long it stays on screen, in ticks (at least 1).
 */
@Getter
public class AnimationFrame {
    private final String text;
    private final int duration;

    public AnimationFrame(String text, int duration) {
        this.text = text;
        // A duration of 0 or below becomes 1 tick.
        this.duration = Math.max(1, duration);
    }
}
