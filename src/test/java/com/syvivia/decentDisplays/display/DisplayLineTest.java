/*
 * Checks how DisplayLine sorts a raw config line by its leading tag, and how it pulls out the head
 * name, the text after a head tag and an animation name. Each case is one static call on a literal
 * string, with no server or shared state.
 */
package com.syvivia.decentDisplays.display;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvivia.decentDisplays.display.DisplayLine.LineType;

import org.junit.jupiter.api.Test;

class DisplayLineTest {

    @Test
    void detectsEachTypeAndFallsBackToText() {
        // Leading spaces and an upper-case tag name are still accepted.
        assertEquals(LineType.ITEM, DisplayLine.detectType("  <ITEM:diamond_sword>"));
        assertEquals(LineType.BLOCK, DisplayLine.detectType("<block:oak_log>"));
        assertEquals(LineType.ANIMATION, DisplayLine.detectType("<anim:pulse>"));
        assertEquals(LineType.ANIMATION, DisplayLine.detectType("<animation:pulse>"));
        // Text after a head tag still makes a HEAD line.
        assertEquals(LineType.HEAD, DisplayLine.detectType("<head:Steve> the builder"));
        // A space, a missing '>' or an empty head token keep the line as text.
        assertEquals(LineType.TEXT, DisplayLine.detectType("<item:diamond sword>"));
        assertEquals(LineType.TEXT, DisplayLine.detectType("<block:stone"));
        assertEquals(LineType.TEXT, DisplayLine.detectType("<head:>"));
        // An animation tag with more text after it stays TEXT. Only a line that is the tag alone,
        // as above, counts as ANIMATION.
        assertEquals(LineType.TEXT, DisplayLine.detectType("<anim:pulse>text</anim>x "));
        // Null falls back to TEXT instead of throwing.
        assertEquals(LineType.TEXT, DisplayLine.detectType(null));
    }

    @Test
    void extractsHeadTokenSuffixAndAnimationName() {
        // Spaces around the name inside the tag are trimmed off.
        assertEquals("Steve", DisplayLine.extractHeadToken(" <head: Steve > Hi"));
        assertNull(DisplayLine.extractHeadToken("<item:stone>"));
        assertNull(DisplayLine.extractHeadToken("<head:>"));
        assertEquals("Hi there", DisplayLine.extractHeadSuffix("<head:Steve> Hi there"));
        // A head tag with nothing after it gives an empty suffix, not null.
        assertEquals("", DisplayLine.extractHeadSuffix("<head:Steve>"));
        assertEquals("pulse", DisplayLine.extractAnimationName("<animation:pulse>"));
        assertEquals("Wave", DisplayLine.extractAnimationName("<ANIM:Wave>"));
        // A space in the name makes the tag invalid here too, as it does in detectType.
        assertNull(DisplayLine.extractAnimationName("<anim:a b>"));
        assertNull(DisplayLine.extractAnimationName("plain"));
    }
}
