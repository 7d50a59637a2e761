package com.syvivia.decentDisplays.display;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One page of a display: its lines, top to bottom, and how long it stays before the display moves
 * on to the next page.
 */
public class DisplayPage {

    /** The lines of this page. Callers such as YamlStorage and the renderer read this list. */
    @Getter
    private final List<DisplayLine> lines = new ArrayList<>();

    /** Ticks this page is shown before the next one; 0 or less never cycles. */
    @Getter @Setter
    private int ticksPerPage;

    public void addLine(DisplayLine line) {
        lines.add(line);
    }

    public void addLine(int index, DisplayLine line) {
        lines.add(index, line);
    }

    public void removeLine(int index) {
        lines.remove(index);
    }

    public DisplayLine getLine(int index) {
        return lines.get(index);
    }

    public int getLineCount() {
        return lines.size();
    }
}
