/*
 * One laid-out group of lines with its type, summed height and first line index, used by
 * buildGroups.
 */
package com.syvivia.decentDisplays.manager;

import com.syvivia.decentDisplays.display.DisplayLine;

import java.util.List;

record BuildRawGroup(List<DisplayLine> lines, DisplayLine.LineType type, double height, int lineStartIndex) {}
