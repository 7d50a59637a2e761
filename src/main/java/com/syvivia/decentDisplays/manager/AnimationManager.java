package com.syvivia.decentDisplays.manager;

import com.syvivia.decentDisplays.display.AnimationDefinition;
import com.syvivia.decentDisplays.display.AnimationFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

/**
 * Manages shared animation definitions and per-display animation state.
 */
public class AnimationManager {

    /**
     * Set by the constructor, so the most recently constructed manager is the one returned.
     */
    @Getter
    private static AnimationManager instance;

    /**
     * Registered animation definitions by name (lowercase).
     */
    private final Map<String, AnimationDefinition> definitions = new HashMap<>();

    /**
     * Animation state per state key: stateKey -> {currentFrameIndex, currentFrameStep, loopPauseCounter}
     */
    private final Map<String, int[]> states = new HashMap<>();

    /**
     * Global animation step counter. Incremented once per tick() call.
     */
    @Getter
    private long globalStep = 0;

    public AnimationManager() {
        instance = this;
    }

    // ==========================================
    // Key helpers
    // ==========================================

    /**
     * Build a state key from display name, line index, and animation name.
     */
    public static String stateKey(String displayName, int lineIndex, String animName) {
        // Example: display "lobby", line 2, animation "wave" gives "lobby:2:wave". extractAnimName
        // reads the part between the second and third ':', so the display name and animation name
        // must not contain ':'.
        return displayName + ":" + lineIndex + ":" + animName;
    }

    /**
     * Build an inline state key for &lt;anim:name&gt; tags inside text lines.
     */
    public static String inlineStateKey(String displayName, int lineIndex, String animName, int inlineIndex) {
        // Example: "lobby:2:wave:inline:0". The animation name is still the third segment, and
        // clearState("lobby") removes this key as well.
        return displayName + ":" + lineIndex + ":" + animName + ":inline:" + inlineIndex;
    }

    /**
     * Extract the animation name from a state key.
     * Key format: displayName:lineIndex:animName[:suffix]
     */
    private static String extractAnimName(String key) {
        // For "lobby:2:wave:inline:0", first=5, second=7, third=12, which yields "wave". A key
        // with fewer than two colons, or an empty third segment, yields null.
        int first = key.indexOf(':');
        if (first < 0) return null;
        int second = key.indexOf(':', first + 1);
        if (second < 0) return null;
        int third = key.indexOf(':', second + 1);
        String anim = third > 0 ? key.substring(second + 1, third) : key.substring(second + 1);
        return anim.isEmpty() ? null : anim;
    }

    // ==========================================
    // Registry
    // ==========================================

    /**
     * Register a named animation.
     */
    public void register(AnimationDefinition def) {
        // Names are stored lowercased, and get, has and getCurrentText lowercase too, so lookups
        // ignore case. Registering the same name again replaces the earlier definition.
        definitions.put(def.getName().toLowerCase(), def);
    }

    /**
     * Remove all registered animations.
     */
    public void unregisterAll() {
        definitions.clear();
    }

    /**
     * Get an animation definition by name.
     */
    public AnimationDefinition get(String name) {
        return definitions.get(name.toLowerCase());
    }

    /**
     * Check if an animation is registered.
     */
    public boolean has(String name) {
        return definitions.containsKey(name.toLowerCase());
    }

    /**
     * Count registered animations.
     */
    public int getAnimationCount() {
        return definitions.size();
    }

    /**
     * Get a copy of the names of all registered animations.
     */
    public Collection<String> getRegisteredNames() {
        return new ArrayList<>(definitions.keySet());
    }

    // ==========================================
    // Per-display state
    // ==========================================

    /**
     * Get the current text for a display animation.
     *
     * @param stateKey unique key identifying the display + line + animation (use {@link #stateKey})
     * @param animName animation name (for definition lookup)
     */
    public String getCurrentText(String stateKey, String animName) {
        // An unknown or empty animation returns "" and creates no state.
        AnimationDefinition def = definitions.get(animName.toLowerCase());
        if (def == null || def.isEmpty()) return "";

        // State is created on the first read. tick() only advances keys that exist, so an
        // animation starts moving only after its text has been requested once.
        int[] state = states.computeIfAbsent(stateKey, k -> new int[]{0, 0, 0});
        return def.getFrame(state[0]).getText();
    }

    /**
     * Advance all animation states by one step.
     *
     * @return whether any animation state changed
     */
    public boolean tick() {
        // Counts every call, including calls where no state exists.
        globalStep++;
        if (states.isEmpty()) return false;

        boolean anyChanged = false;

        for (var entry : states.entrySet()) {
            int[] state = entry.getValue();
            String key = entry.getKey();

            // Extract animation name from state key: displayName:lineIndex:animName[:suffix]
            String animName = extractAnimName(key);
            if (animName == null) continue;

            AnimationDefinition def = definitions.get(animName.toLowerCase());
            if (def == null || def.isEmpty()) continue;

            // An array shorter than three entries is widened, keeping frame and step and starting
            // with no pause.
            if (state.length < 3) {
                state = new int[]{state[0], state[1], 0};
                entry.setValue(state);
            }

            // Check loop pause
            if (state[2] > 0) {
                // A tick spent in the loop pause holds the frame but still reports a change.
                state[2]--;
                anyChanged = true;
                continue;
            }

            AnimationFrame current = def.getFrame(state[0]);
            // The step counts ticks spent on the current frame. With an effective duration of 3,
            // the frame advances on the third call.
            state[1]++;

            int effectiveDuration = def.effectiveDuration(current);
            if (state[1] >= effectiveDuration) {
                state[1] = 0;

                int oldFrame = state[0];
                int newFrame = def.nextFrameIndex(state[0], true);

                // A non-looping animation on its last frame stays there. Its step is reset to 0
                // and no change is reported.
                boolean wouldStayOnLastFrame = !def.isLoop()
                        && oldFrame == def.getFrameCount() - 1
                        && newFrame == oldFrame;
                if (wouldStayOnLastFrame) {
                    continue;
                }

                // Last frame -> first frame = loop boundary
                if (def.isLoop() && oldFrame == def.getFrameCount() - 1 && newFrame == 0) {
                    // The frame switches to 0 at once, and the pause then holds it. With a pause
                    // of 5, frame 0 is shown for 5 extra calls before its step count resumes.
                    state[2] = def.getPauseBetweenLoops();
                }

                state[0] = newFrame;
                anyChanged = true;
            }
        }

        return anyChanged;
    }

    /**
     * Clear animation state for a specific display.
     */
    public void clearState(String displayName) {
        // The ':' suffix keeps "lobby" from also clearing the state of "lobby2".
        states.keySet().removeIf(k -> k.startsWith(displayName + ":"));
    }

    /**
     * Clear all animation states.
     */
    public void clearAllState() {
        states.clear();
    }
}
