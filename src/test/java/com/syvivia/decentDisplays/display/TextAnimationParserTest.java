/*
 * Checks that TextAnimationParser replaces inline animation tags and the "&u" rainbow code in a
 * line of text. It registers a two-frame animation on a fresh AnimationManager and advances it
 * with tick between calls to resolve, so each expected string depends on how many ticks have
 * passed.
 */
package com.syvivia.decentDisplays.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvivia.decentDisplays.manager.AnimationManager;

import java.util.List;

import org.junit.jupiter.api.Test;

class TextAnimationParserTest {

    @Test
    void inlineTagsTakeTheFrameOrTheirBodyAndUniversalRainbowFollowsTheGlobalStep() {
        AnimationManager manager = new AnimationManager();
        manager.register(new AnimationDefinition("blink",
                List.of(new AnimationFrame("ON", 1), new AnimationFrame("OFF", 1))));

        // The "&u" rainbow code counts as an animation, but an opening tag with no closing tag
        // does not.
        assertTrue(TextAnimationParser.containsAnimations("&uHi"));
        assertFalse(TextAnimationParser.containsAnimations("<anim:x>open"));
        // Both spellings of the tag match "blink" without regard to case and give its first frame,
        // ON. The unknown name "nope" falls back to the tag's body.
        assertEquals("[ON|ON] <fallback>",
                TextAnimationParser.resolve("[<anim:blink>a</anim>|<ANIMATION:blink>b</animation>] <anim:nope>"
                        + "<fallback></anim>", "d", 0, null));
        // Each inline use has its own state, created on first read.
        manager.tick();
        // One tick after those first reads, the state shows the second frame.
        assertEquals("OFF", TextAnimationParser.resolve("<anim:blink>x</anim>", "d", 0, null));

        // The colour moves on every second step: step 1 gives red, step 3 gold.
        assertEquals("&cHi &cyou", TextAnimationParser.resolve("&uHi &uyou", "d", 1, null));
        // Two more ticks move the rainbow colour from red to gold, while the step argument stays
        // 1.
        manager.tick();
        manager.tick();
        assertEquals("&6Hi", TextAnimationParser.resolve("&uHi", "d", 1, null));
    }
}
