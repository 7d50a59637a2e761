package com.syvivia.decentDisplays.display;

import lombok.Getter;

/**
 * A parsed animation reference: the animation's name, its body, its position, its inline index and its arguments.
 */
@Getter
public class CompiledAnimation {
    private final String animationName;

    private final String body;

    private final int position;

    private final int inlineIndex;

    private final String[] args;

    public CompiledAnimation(String animationName, String body, int position, int inlineIndex, String[] args) {
        this.animationName = animationName;
        this.body = body;
        this.position = position;
        this.inlineIndex = inlineIndex;
        // The array is kept by reference. Changes the caller makes show through getArgs().
        this.args = args;
    }
}
