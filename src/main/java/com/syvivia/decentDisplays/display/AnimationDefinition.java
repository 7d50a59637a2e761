package com.syvivia.decentDisplays.display;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import lombok.Getter;

/**
 * An ordered sequence of frames plus playback parameters (speed, looping, pause between loops, random order).
 */
@Getter
public class AnimationDefinition {
    private final String name;

    private final List<AnimationFrame> frames;

    private final double speed;

    private final boolean loop;

    private final int pauseBetweenLoops;

    private final boolean randomOrder;

    public AnimationDefinition(String name, List<AnimationFrame> frames) {
        this(name, frames, 1.0, true, 0, false);
    }

    public AnimationDefinition(String name, List<AnimationFrame> frames, double speed, boolean loop,
            int pauseBetweenLoops, boolean randomOrder) {
        this.name = name;
        // The list is wrapped, not copied. Later changes to the caller's list show through
        // getFrames().
        this.frames = Collections.unmodifiableList(frames);
        // A speed of 0 or below is treated as 1.0, normal speed.
        this.speed = speed <= 0 ? 1.0 : speed;
        this.loop = loop;
        this.pauseBetweenLoops = Math.max(0, pauseBetweenLoops);
        this.randomOrder = randomOrder;
    }

    public boolean isEmpty() {
        return frames.isEmpty();
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** Frame data for the given index, wrapped around the frame count. */
    public AnimationFrame getFrame(int index) {
        // The frame list must be non-empty, or the modulo divides by zero. The index must be
        // non-negative, because a negative remainder is out of bounds.
        return frames.get(index % frames.size());
    }

    /** Effective duration (in ticks) of a frame after applying the animation's speed multiplier. Always at least 1 tick. */
    public int effectiveDuration(AnimationFrame frame) {
        int duration = frame.getDuration();
        // Example: a 5-tick frame at speed 2 gives round(2.5) = 3 ticks. At speed 0.5 it gives 10
        // ticks.
        return Math.max(1, (int) Math.round(duration / speed));
    }

    /** The index that follows {@code current}, or {@code current} again if the frame's duration hasn't finished. */
    public int nextFrameIndex(int current, boolean finishedDuration) {
        if (!finishedDuration) {
            return current;
        }
        // Zero or one frame always yields 0, which also keeps the random loop below from spinning
        // forever.
        if (frames.size() <= 1) {
            return 0;
        }
        if (randomOrder) {
            // Random order ignores loop. It draws until the index differs from current, so a frame
            // never repeats twice in a row.
            int next;
            do {
                next = ThreadLocalRandom.current().nextInt(frames.size());
            }
            while (next == current && frames.size() > 1);
            return next;
        }
        int next = current + 1;
        if (next >= frames.size()) {
            // A non-looping animation stays on its last frame once it reaches the end.
            return loop ? 0 : frames.size() - 1;
        }
        return next;
    }
}
