/*
 * Same shape as BuildRawGroup; move recreates these to recompute each cached group's height.
 */
package com.syvivia.decentDisplays.manager;

import com.syvivia.decentDisplays.display.DisplayLine;

import java.util.List;

record MoveRawGroup(List<DisplayLine> lines, DisplayLine.LineType type, double height, int lineStartIndex) {}
