/*
 * Handles the edit subcommand. It looks up a display by name, lowercases the action word and
 * passes the remaining arguments to one handler per action. Each handler checks its input, changes
 * the display, its settings, a page or a line, saves the result and reports back to the sender.
 * The line and page handlers share one argument grammar: an optional leading page token, written
 * as p3 or as a bare 3 when enough numeric tokens follow, then a line index and a value. Small
 * resolve helpers parse that grammar and return records, or null after an error has already been
 * sent. Tab completion follows the same grammar, and the page action sets the current page that
 * later line edits use when no page is given.
 */
package com.syvivia.decentDisplays.command.sub;

import com.syvivia.decentDisplays.DecentDisplays;
import com.syvivia.decentDisplays.command.CommandUtil;
import com.syvivia.decentDisplays.command.SubCommand;
import com.syvivia.decentDisplays.display.Display;
import com.syvivia.decentDisplays.display.DisplayLine;
import com.syvivia.decentDisplays.display.DisplayPage;
import com.syvivia.decentDisplays.manager.DisplayManager;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Color;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;

/**
 * Edits display settings, lines, and pages.
 *
 * <ul>
 *   <li>{@code edit <name> billboard <value>}</li>
 *   <li>{@code edit <name> scale <value>}</li>
 *   <li>{@code edit <name> addline [page] <content…>}</li>
 *   <li>{@code edit <name> removeline [page] <lineIndex>}</li>
 *   <li>{@code edit <name> setline [page] <lineIndex> <content…>}</li>
 *   <li>{@code edit <name> moveline [page] <lineIndex> <up|down>}</li>
 *   <li>{@code edit <name> addpage}</li>
 *   <li>{@code edit <name> removepage [pageIndex]}</li>
 *   <li>{@code edit <name> page <pageIndex>}</li>
 *   <li>{@code edit <name> yoffset [page] <lineIndex> <offset>}</li>
 *   <li>{@code edit <name> interval [page] <lineIndex> <ticks>}</li>
 *   <li>{@code edit <name> displaytime [page] <ticks>}</li>
 *   <li>{@code edit <name> move}</li>
 *   <li>{@code edit <name> shadow <true|false>}</li>
 *   <li>{@code edit <name> shadowradius <value>}</li>
 *   <li>{@code edit <name> shadowstrength <value>}</li>
 *   <li>{@code edit <name> linewidth <width>}</li>
 *   <li>{@code edit <name> background <true|false>}</li>
 *   <li>{@code edit <name> backgroundcolor <R G B [A]> or <RRGGBB[AA]>}</li>
 *   <li>{@code edit <name> opacity <0.0-1.0>}</li>
 *   <li>{@code edit <name> seethrough <true|false>}</li>
 *   <li>{@code edit <name> visibilityrange <value>}</li>
 *   <li>{@code edit <name> visiblebydefault <true|false>}</li>
 *   <li>{@code edit <name> alignment <left|center|right>}</li>
 *   <li>{@code edit <name> brightness <block> <sky>}</li>
 *   <li>{@code edit <name> viewrange <distance>}</li>
 *   <li>{@code edit <name> interpolation <ticks>}</li>
 *   <li>{@code edit <name> teleportduration <ticks>}</li>
 *   <li>{@code edit <name> linebackground [page] <lineIndex> <true|false>}</li>
 *   <li>{@code edit <name> rename <newName>}</li>
 * </ul>
 */
@SuppressWarnings({"unused", "UnstableApiUsage", "deprecation"})
public class EditSubCommand implements SubCommand {

    // Action words in the order tab completion offers them. Each word also needs a case in execute
    // and in tabForAction: without the first it completes but is reported as an unknown action,
    // and without the second it gets no further suggestions.
    private static final List<String> ACTIONS = List.of(
        "billboard", "scale",
        "addline", "removeline", "setline", "moveline",
        "addpage", "removepage", "page",
        "yoffset", "interval",
        "displaytime", "move",
        "shadow", "shadowradius", "shadowstrength", "linewidth",
        "background", "backgroundcolor",
        "opacity", "seethrough", "visibilityrange", "visiblebydefault",
        "alignment", "brightness", "viewrange", "interpolation",
        "teleportduration", "linebackground", "rename");

    // Lowercase names of every TextAlignment constant, for completion only. doAlignment uppercases
    // the typed word before valueOf, so a suggested "center" maps back to CENTER.
    private static final List<String> ALIGNMENT_VALUES = Arrays
        .stream(TextDisplay.TextAlignment.values())
        .map(a -> a.name().toLowerCase())
        .collect(Collectors.toList());

    // Lowercase Billboard constant names for completion. doBillboard uppercases before valueOf, so
    // "vertical" becomes VERTICAL.
    private static final List<String> BILLBOARD_VALUES = Arrays.stream(org.bukkit.entity.Display.Billboard.values()).map(b -> b.name().toLowerCase()).collect(Collectors.toList());
    // Offered for moveline completion; doMoveLine checks the lowercased word against the same two
    // literals, so "UP" is also accepted.
    private static final List<String> MOVE_DIRECTIONS = List.of("up", "down");

    // Only doAddLine reads this, to apply the plugin configuration's line defaults to each new
    // line.
    private final DecentDisplays plugin;

    public EditSubCommand(DecentDisplays plugin) {
        this.plugin = plugin;
    }

    @Override public String getName() {
        return "edit";
    }

    @Override public String getUsage() {
        return "/decentdisplays edit <name> <action> [...]";
    }

    @Override public String getDescription() {
        return "Edits a display's settings, lines, or pages.";
    }

    @Override public String getPermission() {
        return "decentdisplays.admin";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // A display name and an action are both needed; "edit sign" alone gets the usage line.
        if (args.length < 2) {
            CommandUtil.err(sender, "Usage: " + getUsage());
            return;
        }

        // The name is looked up before the action is checked, so a bad name is reported even when
        // the action word is also wrong.
        Optional<Display> opt = DisplayManager.getInstance().get(args[0]);
        if (opt.isEmpty()) {
            CommandUtil.err(sender, "No display named '&e" + args[0] + "&c' was found.");
            return;
        }

        Display display = opt.get();
        // The action is lowercased so "AddLine" and "addline" reach the same case, but the values
        // in rest keep their case, so line text is stored as typed.
        String action = args[1].toLowerCase();
        // From index 2 on, so each handler reads its own first argument at index 0: "sign addline
        // hello world" gives rest ["hello", "world"]. With exactly two words rest is empty, and
        // every handler that needs values checks its own length.
        String[] rest = Arrays.copyOfRange(args, 2, args.length);

        switch (action) {
            case "billboard" -> doBillboard(sender, display, rest);
            case "scale" -> doScale(sender, display, rest);
            case "addline" -> doAddLine(sender, display, rest);
            case "removeline" -> doRemoveLine(sender, display, rest);
            case "setline" -> doSetLine(sender, display, rest);
            case "moveline" -> doMoveLine(sender, display, rest);
            case "addpage" -> doAddPage(sender, display);
            case "removepage" -> doRemovePage(sender, display, rest);
            case "page" -> doPage(sender, display, rest);
            case "yoffset" -> doYOffset(sender, display, rest);
            case "interval" -> doInterval(sender, display, rest);
            case "displaytime" -> doDisplayTime(sender, display, rest);
            case "move" -> doMove(sender, display);
            case "shadow" -> doShadow(sender, display, rest);
            case "shadowradius" -> doShadowRadius(sender, display, rest);
            case "shadowstrength" -> doShadowStrength(sender, display, rest);
            case "linewidth" -> doLineWidth(sender, display, rest);
            case "background" -> doBackground(sender, display, rest);
            case "backgroundcolor" -> doBackgroundColor(sender, display, rest);
            case "opacity" -> doOpacity(sender, display, rest);
            case "seethrough" -> doSeeThrough(sender, display, rest);
            case "visibilityrange" -> doVisibilityRange(sender, display, rest);
            case "visiblebydefault" -> doVisibleByDefault(sender, display, rest);
            case "alignment" -> doAlignment(sender, display, rest);
            case "brightness" -> doBrightness(sender, display, rest);
            case "viewrange" -> doViewRange(sender, display, rest);
            case "interpolation" -> doInterpolation(sender, display, rest);
            case "teleportduration" -> doTeleportDuration(sender, display, rest);
            case "linebackground" -> doLineBackground(sender, display, rest);
            case "rename" -> doRename(sender, display, rest);
            default -> CommandUtil.err(sender, "Unknown action '&e" + action + "&c'. Use /decentdisplays help.");
        }
    }

    // The match ignores case because the word is uppercased; a word that is no Billboard constant
    // makes valueOf throw, which becomes the "Unknown billboard value" error.
    private void doBillboard(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> billboard <FIXED|VERTICAL|HORIZONTAL|CENTER>");
            return;
        }
        org.bukkit.entity.Display.Billboard bb;
        try {
            bb = org.bukkit.entity.Display.Billboard.valueOf(args[0].toUpperCase());
        } catch (IllegalArgumentException e) {
            CommandUtil.err(sender, "Unknown billboard value '&e" + args[0] + "&c'.");
            return;
        }
        display.getSettings().setBillboard(bb);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aBillboard set to &e" + bb.name() + "&a.");
    }

    private void doScale(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> scale <value>");
            return;
        }
        // A null result ends the command here; any parse message comes from
        // CommandUtil.parseDouble.
        Double val = CommandUtil.parseDouble(sender, args[0], "scale");
        if (val == null) {
            return;
        }
        // Zero and negatives are refused, so "0" fails and "0.5" passes; the value is stored as a
        // float.
        if (val <= 0) {
            CommandUtil.err(sender, "Scale must be greater than 0.");
            return;
        }
        display.getSettings().setScale(val.floatValue());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aScale set to &e" + val + "&a.");
    }

    // The page rule comes from resolveOptionalPage with one remaining word required: "addline 2
    // Hello" appends Hello to page 2, "addline 42" appends the text "42" to the current page, and
    // "addline p1 hi" always treats p1 as the page.
    private void doAddLine(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> addline [page] <content>");
            return;
        }
        PageResult pr = resolveOptionalPage(sender, display, args, 1);
        // Null means resolveOptionalPage has already told the sender what was wrong.
        if (pr == null) {
            return;
        }
        String content = CommandUtil.join(args, pr.contentStart());
        if (content.isBlank()) {
            CommandUtil.err(sender, "Content cannot be empty.");
            return;
        }
        DisplayLine line = new DisplayLine(content);
        // Defaults are applied before the line is added and saved, so the saved copy already
        // carries them.
        plugin.getPluginConfig().applyLineDefaults(line);
        pr.page().addLine(line);
        saveAndRefresh(display);
        int lineIdx = pr.page().getLineCount() - 1;
        CommandUtil.msg(sender, "&aAdded line &e" + lineIdx + "&a to page &e" + pr.pageIdx() + "&a.");
    }

    private void doRemoveLine(CommandSender sender, Display display, String[] args) {
        // tooFewArgs with 1 needs two words when the first starts with p, so "removeline p1" alone
        // gets the usage line while "removeline 2" passes.
        if (tooFewArgs(args, 1)) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> removeline [page] <index>");
            return;
        }
        PageLineResult plr = resolvePageAndLineIndex(sender, display, args);
        if (plr == null) {
            return;
        }
        // The empty-page check runs first, so an empty page gets its own message instead of a
        // range of 0 to -1.
        if (plr.page().getLineCount() == 0) {
            CommandUtil.err(sender, "This page has no lines.");
            return;
        }
        // resolvePageAndLineIndex does not check the line index against the page, so it is checked
        // here; valid indices run from 0 to count minus one.
        if (plr.lineIdx() < 0 || plr.lineIdx() >= plr.page().getLineCount()) {
            CommandUtil.err(sender, "Line index out of range (0-" + (plr.page().getLineCount() - 1) + ").");
            return;
        }
        plr.page().removeLine(plr.lineIdx());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aRemoved line &e" + plr.lineIdx() + "&a from page &e" + plr.pageIdx() + "&a.");
    }

    private void doSetLine(CommandSender sender, Display display, String[] args) {
        if (args.length < 2) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> setline [page] <index> <content>");
            return;
        }

        int pageIdx, lineArgPos, contentStart;

        // Any word that starts with p counts as a page token, so "pear" fails with "Invalid page
        // format" and is never read as a line index.
        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return;
            }
            pageIdx = parsed;
            lineArgPos = 1;
            contentStart = 2;
        } else if (args.length >= 3 && tryParseInt(args[1]) != null && tryParseInt(args[0]) != null) {
            pageIdx = tryParseInt(args[0]);
            lineArgPos = 1;
            contentStart = 2;
        } else {
            // With no page token, the current page is used; it is the one last chosen with the
            // page action.
            pageIdx = display.getCurrentPageIndex();
            lineArgPos = 0;
            contentStart = 1;
        }

        // getPage has already sent the range error when it returns null.
        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return;
        }

        Integer lineIdx = CommandUtil.parseInt(sender, args[lineArgPos], "line index");
        if (lineIdx == null) {
            return;
        }
        if (lineIdx < 0 || lineIdx >= page.getLineCount()) {
            CommandUtil.err(sender, "Line index out of range (0-" + (page.getLineCount() - 1) + ").");
            return;
        }

        String content = CommandUtil.join(args, contentStart);
        if (content.isBlank()) {
            CommandUtil.err(sender, "Content cannot be empty.");
            return;
        }

        DisplayLine line = page.getLine(lineIdx);
        line.setContent(content);
        // The type is detected again from the new text, so a line does not keep the type of its
        // old content.
        line.setType(DisplayLine.detectType(content));
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aSet line &e" + lineIdx + "&a on page &e" + pageIdx + "&a.");
    }

    private void doMoveLine(CommandSender sender, Display display, String[] args) {
        if (tooFewArgs(args, 2)) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> moveline [page] <index> <up|down>");
            return;
        }

        int pageIdx, lineArgPos, dirArgPos;

        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return;
            }
            pageIdx = parsed;
            lineArgPos = 1;
            dirArgPos = 2;
        } else if (args.length >= 3 && tryParseInt(args[0]) != null && tryParseInt(args[1]) != null) {
            pageIdx = tryParseInt(args[0]);
            lineArgPos = 1;
            dirArgPos = 2;
        } else {
            pageIdx = display.getCurrentPageIndex();
            lineArgPos = 0;
            dirArgPos = 1;
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return;
        }

        Integer lineIdx = CommandUtil.parseInt(sender, args[lineArgPos], "line index");
        if (lineIdx == null) {
            return;
        }
        if (lineIdx < 0 || lineIdx >= page.getLineCount()) {
            CommandUtil.err(sender, "Line index out of range (0-" + (page.getLineCount() - 1) + ").");
            return;
        }

        // The direction word is checked only after the page and line are valid, so a bad page or
        // line is reported first.
        String dir = args[dirArgPos].toLowerCase();
        if (!dir.equals("up") && !dir.equals("down")) {
            CommandUtil.err(sender, "Direction must be &eup&c or &edown&c.");
            return;
        }

        int targetIdx = dir.equals("up") ? lineIdx - 1 : lineIdx + 1;
        if (targetIdx < 0 || targetIdx >= page.getLineCount()) {
            CommandUtil.err(sender, "Cannot move line " + dir + " - already at the edge.");
            return;
        }

        // Both lines are captured before any removal, because removing shifts the indices of the
        // lines after it.
        DisplayLine moving = page.getLine(lineIdx);
        DisplayLine other = page.getLine(targetIdx);
        int high = Math.max(lineIdx, targetIdx);
        int low = Math.min(lineIdx, targetIdx);
        // The higher index is removed first so the lower index still names the same line; removing
        // the lower one first would shift the higher line down by one.
        page.removeLine(high);
        page.removeLine(low);
        if (lineIdx < targetIdx) {
            page.addLine(low, other);
            page.addLine(high, moving);
        } else {
            page.addLine(low, moving);
            page.addLine(high, other);
        }

        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aMoved line &e" + lineIdx + " " + dir + "&a on page &e" + pageIdx + "&a.");
    }

    private void doAddPage(CommandSender sender, Display display) {
        // The new page is appended empty; execute passes no arguments here, so any extra words
        // after addpage are ignored.
        display.addPage(new DisplayPage());
        saveAndRefresh(display);
        // Appended last, so its index is the count minus one: a display with two pages reports
        // page 2 and a total of 3.
        int newIdx = display.getPageCount() - 1;
        CommandUtil.msg(sender, "&aAdded page &e" + newIdx + "&a (total: &e" + display.getPageCount() + "&a).");
    }

    private void doRemovePage(CommandSender sender, Display display, String[] args) {
        int pageIdx;
        // The page may be given as "p3" or "3" through parsePage; without it the current page is
        // removed.
        if (args.length >= 1) {
            Integer parsed = parsePage(args[0]);
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page index (got '&e" + args[0] + "&c').");
                return;
            }
            pageIdx = parsed;
        } else {
            pageIdx = getCurrentPageIndex(display);
        }
        // This check comes before the range check, so a one-page display is always refused, even
        // when a bad index was given.
        if (display.getPageCount() <= 1) {
            CommandUtil.err(sender, "Cannot remove the last page.");
            return;
        }
        if (pageIdx < 0 || pageIdx >= display.getPageCount()) {
            CommandUtil.err(sender, "Page index out of range (0-" + (display.getPageCount() - 1) + ").");
            return;
        }
        display.removePage(pageIdx);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aRemoved page &e" + pageIdx + "&a (remaining: &e" + display.getPageCount() + "&a).");
    }

    // The chosen page becomes the display's current page, which later line edits use when no page
    // is given. Only save is called here, not refresh.
    private void doPage(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> page <index>");
            return;
        }
        Integer idx = parsePage(args[0]);
        if (idx == null) {
            CommandUtil.err(sender, "Invalid page index (got '&e" + args[0] + "&c').");
            return;
        }
        if (idx < 0 || idx >= display.getPageCount()) {
            CommandUtil.err(sender, "Page index out of range (0-" + (display.getPageCount() - 1) + ").");
            return;
        }
        display.setPage(idx);
        DisplayManager.getInstance().save(display);
        CommandUtil.msg(sender, "&aSwitched to page &e" + idx + "&a.");
    }

    private void doYOffset(CommandSender sender, Display display, String[] args) {
        // Two words are needed after any p token: "2 0.5", or "p1 2 0.5". Any double is taken,
        // negatives included.
        if (tooFewArgs(args, 2)) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> yoffset [page] <lineIndex> <value>");
            return;
        }

        LineValueResult lvr = resolvePageLineAndDouble(sender, display, args);
        if (lvr == null) {
            return;
        }
        lvr.line().setYOffset(lvr.value());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aY-offset for line &e" + lvr.lineIdx() + "&a on page &e" + lvr.pageIdx() + "&a set to &e" + lvr.value() + "&a.");
    }

    private void doInterval(CommandSender sender, Display display, String[] args) {
        // resolvePageLineAndInt refuses negative tick counts. The int is widened to a double in
        // the record and cast back here, which is exact for every int.
        if (tooFewArgs(args, 2)) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> interval [page] <lineIndex> <ticks>");
            return;
        }

        LineValueResult lvr = resolvePageLineAndInt(sender, display, args);
        if (lvr == null) {
            return;
        }
        lvr.line().setUpdateInterval((int) lvr.value());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aUpdate interval for line &e" + lvr.lineIdx() + "&a on page &e" + lvr.pageIdx() + "&a set to &e" + (int) lvr.value() + " &aticks.");
    }

    private void doDisplayTime(CommandSender sender, Display display, String[] args) {
        // One word is enough, but a leading p token needs a second word: "p1" alone gets the usage
        // line.
        if (tooFewArgs(args, 1)) {
            CommandUtil.err(sender, "Usage: /decentdisplays edit <name> displaytime [page] <ticks>");
            return;
        }

        int pageIdx, ticksArgPos;
        // "p1 40" and "1 40" both set page 1 to 40 ticks. A single number such as "40" sets the
        // current page, because one integer can't be both page and ticks.
        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return;
            }
            pageIdx = parsed;
            ticksArgPos = 1;
        } else if (args.length >= 2 && tryParseInt(args[0]) != null && tryParseInt(args[1]) != null) {
            pageIdx = tryParseInt(args[0]);
            ticksArgPos = 1;
        } else {
            pageIdx = display.getCurrentPageIndex();
            ticksArgPos = 0;
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return;
        }
        Integer ticks = CommandUtil.parseInt(sender, args[ticksArgPos], "ticks");
        if (ticks == null) {
            return;
        }
        // Zero is allowed; negatives are refused.
        if (ticks < 0) {
            CommandUtil.err(sender, "Ticks cannot be negative.");
            return;
        }

        // Only the page's tick count changes, so the display is saved without a refresh.
        page.setTicksPerPage(ticks);
        DisplayManager.getInstance().save(display);
        CommandUtil.msg(sender, "&aDisplay time for page &e" + pageIdx + "&a set to &e" + ticks + " &aticks.");
    }

    private void doMove(CommandSender sender, Display display) {
        // Only a player has a location to move to; a null result ends the command.
        Player player = CommandUtil.requirePlayer(sender);
        if (player == null) {
            return;
        }
        // The display moves to the player's current location and is saved; no refresh call is made
        // here.
        display.move(player.getLocation());
        DisplayManager.getInstance().save(display);
        CommandUtil.msg(sender, "&aMoved display '&e" + display.getName() + "&a' to your location.");
    }

    @Override public List<String> tabComplete(CommandSender sender, String[] args) {
        // The positions match execute: the first word completes display names, the second
        // completes action words, and later words depend on the action.
        if (args.length == 1) {
            return CommandUtil.displayNames(args[0]);
        }
        if (args.length == 2) {
            return CommandUtil.filter(ACTIONS, args[1]);
        }

        String action = args[1].toLowerCase();
        // The display is looked up on every completion request; an unknown name gives no
        // suggestions past the action word.
        Optional<Display> opt = DisplayManager.getInstance().get(args[0]);
        if (opt.isEmpty()) {
            return List.of();
        }
        Display display = opt.get();
        String[] rest = Arrays.copyOfRange(args, 2, args.length);

        return tabForAction(action, display, rest);
    }

    /** Switches on the action keyword and builds the appropriate completion list for the remaining args. */
    private List<String> tabForAction(String action, Display display, String[] rest) {
        return switch (action) {
            // A rest length of 1 means the first value is being typed; every later word gets
            // nothing.
            case "billboard" -> rest.length == 1 ? CommandUtil.filter(BILLBOARD_VALUES, rest[0]) : List.of();
            case "scale" -> rest.length == 1 ? CommandUtil.filter(List.of("0.5", "1.0", "1.5", "2.0"), rest[0]) : List.of();

            // Only the optional page token is completed; line text has no suggestions.
            case "addline" -> rest.length == 1 ? pageNumbers(display, rest[0]) : List.of();

            // The first word may be a page or a line index, so both kinds are offered together.
            // With two words, a first word that is not a p token was a line index, so moveline
            // then wants a direction and removeline wants nothing more.
            case "removeline", "moveline" -> {
                if (rest.length == 1) {
                    yield blendPageAndLine(display, rest[0]);
                }
                if (rest.length == 2) {
                    if (!rest[0].toLowerCase().startsWith("p")) {
                        yield action.equals("moveline") ? CommandUtil.filter(MOVE_DIRECTIONS, rest[1]) : List.of();
                    }
                    // parsePage returns null for "p" or "px", which falls through to no
                    // suggestions.
                    Integer maybePageIdx = parsePage(rest[0]);
                    if (maybePageIdx != null) {
                        yield lineNumbers(display, maybePageIdx, rest[1]);
                    }
                }
                // After a page and a line, the third word can only be the direction.
                if (rest.length == 3 && action.equals("moveline")) {
                    yield CommandUtil.filter(MOVE_DIRECTIONS, rest[2]);
                }
                yield List.of();
            }

            case "setline" -> {
                if (rest.length == 1) {
                    yield blendPageAndLine(display, rest[0]);
                }
                if (rest.length >= 2) {
                    Integer maybePageIdx = parsePage(rest[0]);
                    // The same page test as doSetLine: a p token always counts, while a bare
                    // number counts only with at least three words and an integer second word.
                    boolean isPage = rest[0].toLowerCase().startsWith("p") || (maybePageIdx != null && rest.length >= 3 && tryParseInt(rest[1]) != null);

                    if (!isPage) {
                        // The first token is the line index, and the content words follow.
                        Integer lineIdx = tryParseInt(rest[0]);
                        // The first word was the line index, so the text starts at position 1, and
                        // the stored line is read from the current page.
                        yield suggestLineContent(display, getCurrentPageIndex(display), lineIdx, rest, 1);
                    }

                    // A "p" token that is no page, such as a bare "p", has nothing to suggest.
                    if (maybePageIdx == null) {
                        yield List.of();
                    }
                    if (rest.length == 2) {
                        // After a page token, the second word is the line index, completed from
                        // that page's lines.
                        yield lineNumbers(display, maybePageIdx, rest[1]);
                    }
                    if (rest.length >= 3) {
                        Integer lineIdx = tryParseInt(rest[1]);
                        // After a page and a line, the text starts at position 2.
                        yield suggestLineContent(display, maybePageIdx, lineIdx, rest, 2);
                    }
                }
                yield List.of();
            }

            // Only p tokens are offered, though doRemovePage also accepts a bare number through
            // parsePage.
            case "removepage" -> rest.length == 1 ? pageNumbers(display, rest[0]) : List.of();
            case "page" -> rest.length == 1 ? pageNumbers(display, rest[0]) : List.of();

            // Like moveline, but the last word is a value: yoffset offers decimal offsets and
            // interval offers tick counts.
            case "yoffset", "interval" -> {
                if (rest.length == 1) {
                    yield blendPageAndLine(display, rest[0]);
                }
                if (rest.length == 2) {
                    // A first word that is not a p token was the line index, so the second word is
                    // the value.
                    if (!rest[0].toLowerCase().startsWith("p")) {
                        yield action.equals("yoffset") ? CommandUtil.filter(List.of("0.3", "0.5", "1.0"), rest[1]) : CommandUtil.filter(List.of("20", "40", "60"), rest[1]);
                    }
                    Integer maybePageIdx = parsePage(rest[0]);
                    if (maybePageIdx != null) {
                        yield lineNumbers(display, maybePageIdx, rest[1]);
                    }
                }
                // With a page, a line and a value, the value is always the third word.
                if (rest.length == 3) {
                    yield action.equals("yoffset") ? CommandUtil.filter(List.of("0.3", "0.5", "1.0"), rest[2]) : CommandUtil.filter(List.of("20", "40", "60"), rest[2]);
                }
                yield List.of();
            }

            case "displaytime" -> {
                if (rest.length == 1) {
                    // A p token or a tick preset can come first, since a single number is read as
                    // ticks for the current page.
                    yield blendPageAndTick(display, rest[0]);
                }
                // Ticks are suggested as the second word only after a p token; after a number the
                // first word already was the ticks.
                if (rest.length == 2 && rest[0].toLowerCase().startsWith("p")) {
                    yield CommandUtil.filter(List.of("0", "40", "80", "100", "200"), rest[1]);
                }
                yield List.of();
            }

            // Only true and false are offered, though parseBool also accepts on, off, yes, no, 1
            // and 0.
            case "shadow", "background", "seethrough" -> rest.length == 1 ? CommandUtil.filter(List.of("true", "false"), rest[0]) : List.of();
            case "shadowradius" -> rest.length == 1 ? CommandUtil.filter(List.of("0.0", "0.5", "1.0", "2.0"), rest[0]) : List.of();
            case "shadowstrength" -> rest.length == 1 ? CommandUtil.filter(List.of("0.0", "0.5", "1.0"), rest[0]) : List.of();
            case "linewidth" -> rest.length == 1 ? CommandUtil.filter(List.of("100", "200", "300", "400"), rest[0]) : List.of();
            case "opacity" -> rest.length == 1 ? CommandUtil.filter(List.of("0.0", "0.25", "0.5", "0.75", "1.0"), rest[0]) : List.of();
            case "visibilityrange" -> rest.length == 1 ? CommandUtil.filter(List.of("16", "32", "48", "64", "96"), rest[0]) : List.of();
            case "visiblebydefault" -> rest.length == 1 ? CommandUtil.filter(List.of("true", "false"), rest[0]) : List.of();
            case "alignment" -> rest.length == 1 ? CommandUtil.filter(ALIGNMENT_VALUES, rest[0]) : List.of();
            // Both light levels take values from 0 to 15, so the two ends of that range are
            // offered for each of the two words.
            case "brightness" -> rest.length == 1 ? CommandUtil.filter(List.of("0", "15"), rest[0]) : rest.length == 2 ? CommandUtil.filter(List.of("0", "15"), rest[1]) : List.of();
            case "viewrange" -> rest.length == 1 ? CommandUtil.filter(List.of("0.5", "1.0", "2.0", "4.0"), rest[0]) : List.of();
            case "interpolation", "teleportduration" -> rest.length == 1 ? CommandUtil.filter(List.of("0", "1", "2", "5", "10"), rest[0]) : List.of();

            // The same shape as yoffset, with a boolean as the last word.
            case "linebackground" -> {
                if (rest.length == 1) {
                    yield blendPageAndLine(display, rest[0]);
                }
                if (rest.length == 2) {
                    if (!rest[0].toLowerCase().startsWith("p")) {
                        yield CommandUtil.filter(List.of("true", "false"), rest[1]);
                    }
                    Integer maybePageIdx = parsePage(rest[0]);
                    if (maybePageIdx != null) {
                        yield lineNumbers(display, maybePageIdx, rest[1]);
                    }
                }
                yield rest.length == 3 ? CommandUtil.filter(List.of("true", "false"), rest[2]) : List.of();
            }

            // Only the first word is completed. The presets with spaces are offered as one
            // suggestion for that word, next to a hex preset.
            case "backgroundcolor" -> rest.length == 1 ? CommandUtil.filter(
                List.of("0 0 0", "000000",
                    "255 255 255",
                    "0 0 0 64"), rest[0]) : List.of();

            // A new name is free text, so nothing is suggested.
            case "rename" -> List.of();
            default -> List.of();
        };
    }

    /** Returns line-content suggestions based on words already typed in the current content argument. */
    private List<String> suggestLineContent(Display display, int pageIdx, Integer lineIdx, String[] rest, int contentStartPos) {
        // The line index is null when the typed line word is not a number.
        if (lineIdx == null) {
            return List.of();
        }
        // A null page or a line index out of range gives no suggestion instead of an error, since
        // this runs while the user is typing.
        DisplayPage page = display.getPage(pageIdx);
        if (page == null || lineIdx < 0 || lineIdx >= page.getLineCount()) {
            return List.of();
        }

        String fullContent = page.getLine(lineIdx).getContent();
        // An empty stored text has no word to offer.
        if (fullContent.isEmpty()) {
            return List.of();
        }

        // The typed text includes the partial current word, and the match ignores case: stored
        // "Hello big world" and typed "hello b" match.
        String typedSoFar = CommandUtil.join(rest, contentStartPos);
        if (fullContent.toLowerCase().startsWith(typedSoFar.toLowerCase())) {
            // The limit of -1 keeps trailing empty strings, so a text that ends with a space still
            // has a word slot at the end.
            String[] fullWords = fullContent.split(" ", -1);
            // The word being typed sits at position rest.length - 1 - contentStartPos: for rest
            // ["2","Hello","wo"] with the text starting at 1, that is 3 - 1 - 1 = 1, the second
            // stored word, such as "world".
            int wordIdx = rest.length - 1 - contentStartPos;
            if (wordIdx >= 0 && wordIdx < fullWords.length) {
                return List.of(fullWords[wordIdx]);
            }
        }

        return List.of();
    }

    private List<String> pageNumbers(Display display, String prefix) {
        // Tokens run from p0 to p(count-1) and are filtered by prefix ignoring case: on 12 pages,
        // "P1" gives p1, p10 and p11, and an empty prefix gives all of them.
        return IntStream.range(0, display.getPageCount()).mapToObj(i -> "p" + i).filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase())).collect(Collectors.toList());
    }

    // Plain digit strings from 0 to count minus one, filtered by prefix; a page index with no page
    // gives an empty list.
    private List<String> lineNumbers(Display display, int pageIdx, String prefix) {
        DisplayPage page = display.getPage(pageIdx);
        if (page == null) {
            return List.of();
        }
        return IntStream.range(0, page.getLineCount()).mapToObj(Integer::toString).filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
    }

    private List<String> blendPageAndLine(Display display, String prefix) {
        // Page tokens come first and the current page's line numbers follow; LinkedHashSet keeps
        // that order. A prefix "1" matches no p token, so only line numbers such as 1 and 10
        // remain.
        Set<String> combined = new LinkedHashSet<>(pageNumbers(display, prefix));
        combined.addAll(lineNumbers(display, getCurrentPageIndex(display), prefix));
        return List.copyOf(combined);
    }

    private List<String> blendPageAndTick(Display display, String prefix) {
        // The same tick presets as displaytime's second word, placed after the page tokens.
        Set<String> combined = new LinkedHashSet<>(pageNumbers(display, prefix));
        combined.addAll(CommandUtil.filter(List.of("0", "40", "80", "100", "200"), prefix));
        return List.copyOf(combined);
    }

    /**
     * Retrieves a page by index, sending an error if out of range.
     * @return the page, or null if invalid
     */
    private DisplayPage getPage(CommandSender sender, Display display, int pageIdx) {
        // A null from display.getPage is the only failure handled here; the range in the message
        // is built from the page count.
        DisplayPage page = display.getPage(pageIdx);
        if (page == null) {
            CommandUtil.err(sender, "Page index &e" + pageIdx + "&c is out of range (0-" + (display.getPageCount() - 1) + ").");
        }
        return page;
    }

    /**
     * Resolves an optional leading page argument.
     * If args[0] looks like a page reference (either {@code p0} or a plain integer when more
     * args follow {@code minRemainingArgs}), it is consumed as the page; otherwise defaults
     * to the current page and contentStart = 0.
     * @param minRemainingArgs minimum number of tokens required after consuming the page arg
     */
    private PageResult resolveOptionalPage(CommandSender sender, Display display, String[] args, int minRemainingArgs) {
        // A p token is always taken as the page, even when nothing follows it. A bare integer is
        // taken as the page only when more than minRemainingArgs words are given: with 1, "3 hi"
        // targets page 3, and "3" alone is text for the current page.
        int pageIdx, contentStart;

        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return null;
            }
            pageIdx = parsed;
            contentStart = 1;
        } else {
            // A word that is not an integer, such as "hello", leaves the current page as the
            // target, and the text starts at position 0.
            Integer maybePageIdx = tryParseInt(args[0]);
            if (maybePageIdx != null && args.length > minRemainingArgs) {
                pageIdx = maybePageIdx;
                contentStart = 1;
            } else {
                pageIdx = getCurrentPageIndex(display);
                contentStart = 0;
            }
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        return page == null ? null : new PageResult(page, pageIdx, contentStart);
    }

    /**
     * Resolves a page argument followed by a line index argument.
     * Handles "p0", "0 5", and "5" (current page) forms.
     */
    private PageLineResult resolvePageAndLineIndex(CommandSender sender, Display display, String[] args) {
        int pageIdx, lineArgPos;

        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return null;
            }
            pageIdx = parsed;
            lineArgPos = 1;
        } else if (args.length >= 2 && tryParseInt(args[1]) != null && tryParseInt(args[0]) != null) {
            pageIdx = tryParseInt(args[0]);
            lineArgPos = 1;
        } else {
            pageIdx = getCurrentPageIndex(display);
            lineArgPos = 0;
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return null;
        }

        // The line index is parsed but not checked against the page, so each caller checks the
        // range itself.
        Integer lineIdx = CommandUtil.parseInt(sender, args[lineArgPos], "line index");
        if (lineIdx == null) {
            return null;
        }

        return new PageLineResult(page, pageIdx, lineIdx);
    }

    /**
     * Resolves page + line index + double value (for yoffset, etc.).
     * Supports {@code [page] lineIndex value} and shorthand {@code lineIndex value} on current page.
     */
    private LineValueResult resolvePageLineAndDouble(CommandSender sender, Display display, String[] args) {
        int pageIdx, lineArgPos, valueArgPos;

        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return null;
            }
            pageIdx = parsed;
            lineArgPos = 1;
            valueArgPos = 2;
        } else if (args.length >= 3 && tryParseInt(args[0]) != null && tryParseInt(args[1]) != null) {
            pageIdx = tryParseInt(args[0]);
            lineArgPos = 1;
            valueArgPos = 2;
        } else {
            pageIdx = getCurrentPageIndex(display);
            lineArgPos = 0;
            valueArgPos = 1;
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return null;
        }

        Integer lineIdx = CommandUtil.parseInt(sender, args[lineArgPos], "line index");
        if (lineIdx == null) {
            return null;
        }

        // Unlike resolvePageAndLineIndex, this resolver checks the line range itself, so doYOffset
        // uses the result as it is.
        if (lineIdx < 0 || lineIdx >= page.getLineCount()) {
            CommandUtil.err(sender, "Line index out of range (0-" + (page.getLineCount() - 1) + ").");
            return null;
        }

        Double value = CommandUtil.parseDouble(sender, args[valueArgPos], "value");
        if (value == null) {
            return null;
        }

        return new LineValueResult(page, pageIdx, lineIdx, page.getLine(lineIdx), value);
    }

    /**
     * Resolves page + line index + integer value (for interval, etc.).
     * Supports {@code [page] lineIndex value} and shorthand {@code lineIndex value} on current page.
     */
    private LineValueResult resolvePageLineAndInt(CommandSender sender, Display display, String[] args) {
        int pageIdx, lineArgPos, valueArgPos;

        if (args[0].toLowerCase().startsWith("p")) {
            Integer parsed = tryParseInt(args[0].substring(1));
            if (parsed == null) {
                CommandUtil.err(sender, "Invalid page format: " + args[0]);
                return null;
            }
            pageIdx = parsed;
            lineArgPos = 1;
            valueArgPos = 2;
        } else if (args.length >= 3 && tryParseInt(args[0]) != null && tryParseInt(args[1]) != null) {
            pageIdx = tryParseInt(args[0]);
            lineArgPos = 1;
            valueArgPos = 2;
        } else {
            pageIdx = getCurrentPageIndex(display);
            lineArgPos = 0;
            valueArgPos = 1;
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return null;
        }

        Integer lineIdx = CommandUtil.parseInt(sender, args[lineArgPos], "line index");
        if (lineIdx == null) {
            return null;
        }

        if (lineIdx < 0 || lineIdx >= page.getLineCount()) {
            CommandUtil.err(sender, "Line index out of range (0-" + (page.getLineCount() - 1) + ").");
            return null;
        }

        Integer value = CommandUtil.parseInt(sender, args[valueArgPos], "ticks");
        if (value == null) {
            return null;
        }

        // Negative values are refused here, so doInterval can use the value without checking it
        // again.
        if (value < 0) {
            CommandUtil.err(sender, "Value cannot be negative.");
            return null;
        }

        // The int is widened to a double so both resolvers share one record type.
        return new LineValueResult(page, pageIdx, lineIdx, page.getLine(lineIdx), value.doubleValue());
    }

    // With needed set to 1, ["p2"] is too few while ["2"] is enough; with needed set to 2,
    // ["p1","3"] is too few while ["3","up"] is enough.
    private static boolean tooFewArgs(String[] args, int needed) {
        // A leading p-page word is one more word on top of the ones the action needs.
        return args.length < needed || (args.length < needed + 1 && args[0].toLowerCase().startsWith("p"));
    }

    // "p3", "P3" and "3" all give 3; a bare "p" gives null, since an empty string does not parse.
    private static Integer parsePage(String s) {
        if (s.toLowerCase().startsWith("p")) {
            return tryParseInt(s.substring(1));
        }
        return tryParseInt(s);
    }

    // Returns null without a message, so each caller chooses its own error. Integer.parseInt
    // accepts a leading sign, so "-1" parses and is refused later by the range checks.
    private static Integer tryParseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // The same swap as doMoveLine, removing the higher index first. For lines L0 to L4 with a=3
    // and b=1, removing 3 then 1 leaves [L0,L2,L4], and reinserting gives [L0,L3,L2,L1,L4].
    private static void swapLines(DisplayPage page, int a, int b) {
        int low = Math.min(a, b), high = Math.max(a, b);
        DisplayLine lineA = page.getLine(low), lineB = page.getLine(high);
        page.removeLine(high);
        page.removeLine(low);
        page.addLine(low, lineB);
        page.addLine(high, lineA);
    }

    // Gives the same value as display.getCurrentPageIndex(), which some handlers call directly.
    private static int getCurrentPageIndex(Display display) {
        return display.getCurrentPageIndex();
    }

    private static Boolean parseBool(CommandSender sender, String raw) {
        // The words ignore case and the digits must match exactly. Anything else sends an error
        // and returns null, which callers treat as the end of the command.
        if (raw.equalsIgnoreCase("true") || raw.equalsIgnoreCase("on") || raw.equalsIgnoreCase("yes") || raw.equals("1")) {
            return true;
        }
        if (raw.equalsIgnoreCase("false") || raw.equalsIgnoreCase("off") || raw.equalsIgnoreCase("no") || raw.equals("0")) {
            return false;
        }
        CommandUtil.err(sender, "Expected &etrue&c or &efalse&c (got '&e" + raw + "&c').");
        return null;
    }

    private void doShadow(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> shadow <true|false>");
            return;
        }
        Boolean val = parseBool(sender, args[0]);
        if (val == null) {
            return;
        }
        // Stored in the display settings; saveAndRefresh then saves and refreshes the display.
        display.getSettings().setShadowed(val);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aText shadow &e" + (val ? "enabled" : "disabled") + "&a.");
    }

    private void doShadowRadius(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> shadowradius <value>");
            return;
        }
        Double val = CommandUtil.parseDouble(sender, args[0], "shadow radius");
        if (val == null) {
            return;
        }
        // Zero is allowed, which turns the radius off; only negatives are refused.
        if (val < 0) {
            CommandUtil.err(sender, "Shadow radius cannot be negative.");
            return;
        }
        display.getSettings().setShadowRadius(val.floatValue());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aShadow radius set to &e" + val + "&a.");
    }

    private void doShadowStrength(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> shadowstrength <value>");
            return;
        }
        Double val = CommandUtil.parseDouble(sender, args[0], "shadow strength");
        if (val == null) {
            return;
        }
        // Zero is allowed and negatives are refused, as for the radius.
        if (val < 0) {
            CommandUtil.err(sender, "Shadow strength cannot be negative.");
            return;
        }
        display.getSettings().setShadowStrength(val.floatValue());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aShadow strength set to &e" + val + "&a.");
    }

    private void doLineWidth(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> linewidth <pixels>");
            return;
        }
        Double val = CommandUtil.parseDouble(sender, args[0], "line width");
        if (val == null) {
            return;
        }
        // Must be positive, and fractions such as 150.5 are accepted; the value is stored as a
        // float.
        if (val <= 0) {
            CommandUtil.err(sender, "Line width must be greater than 0.");
            return;
        }
        display.getSettings().setLineWidth(val.floatValue());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aLine width set to &e" + val + "&a.");
    }

    private void doBackground(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> background <true|false>");
            return;
        }
        Boolean val = parseBool(sender, args[0]);
        if (val == null) {
            return;
        }
        // Only whether the background shows changes here; its color is set by backgroundcolor.
        display.getSettings().setBackgroundVisible(val);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aBackground &e" + (val ? "shown" : "hidden") + "&a.");
    }

    private void doBackgroundColor(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> backgroundcolor <R G B [A]> or <RRGGBB[AA]>");
            return;
        }

        Color color = null;

        // One word is read as hex, three or four as R G B and an optional alpha; two words or five
        // or more fall through to the usage message.
        if (args.length == 1) {
            try {
                // Every "#", "0x" and "0X" is removed, so "#FF0000" and "0xFF0000" both become
                // FF0000.
                String hex = args[0]
                    .replace("#", "")
                    .replace("0x", "")
                    .replace("0X", "");

                // Six digits are RRGGBB with alpha 0x40. Eight digits put alpha last, as
                // RRGGBBAA, so "FF000080" gives alpha 128 and pure red. Any other length leaves
                // color null, and the usage message below is sent.
                if (hex.length() == 6) {
                    int r = Integer.parseInt(hex.substring(0, 2), 16);
                    int g = Integer.parseInt(hex.substring(2, 4), 16);
                    int b = Integer.parseInt(hex.substring(4, 6), 16);
                    // fromARGB takes alpha first: "FF0000" gives red 255 at alpha 64.
                    color = Color.fromARGB(0x40, r, g, b);
                } else if (hex.length() == 8) {
                    int r = Integer.parseInt(hex.substring(0, 2), 16);
                    int g = Integer.parseInt(hex.substring(2, 4), 16);
                    int b = Integer.parseInt(hex.substring(4, 6), 16);
                    int a = Integer.parseInt(hex.substring(6, 8), 16);
                    // Alpha is the last pair in the hex text but the first argument to fromARGB.
                    color = Color.fromARGB(a, r, g, b);
                }
            } catch (NumberFormatException ignored) {
            }
        } else if (args.length == 3 || args.length == 4) {
            // The components are parsed in order, and the first one that fails ends the command.
            Integer r = CommandUtil.parseInt(sender, args[0], "R");
            if (r == null) {
                return;
            }
            Integer g = CommandUtil.parseInt(sender, args[1], "G");
            if (g == null) {
                return;
            }
            Integer b = CommandUtil.parseInt(sender, args[2], "B");
            if (b == null) {
                return;
            }
            // Three words use alpha 64, the same as six-digit hex. For four words the 0 is
            // replaced by the parsed fourth word just below.
            int a = args.length == 4 ? 0 : 0x40;
            if (args.length == 4) {
                Integer av = CommandUtil.parseInt(sender, args[3], "A");
                if (av == null) {
                    return;
                }
                a = av;
            }
            try {
                // Bukkit's Color refuses a component outside 0 to 255 with
                // IllegalArgumentException, so "300 0 0" reaches the range message.
                color = Color.fromARGB(a, r, g, b);
            } catch (IllegalArgumentException e) {
                CommandUtil.err(sender, "Color values must be in range &e0&c-&e255&c.");
                return;
            }
        }

        // Color stays null for a hex length other than 6 or 8, for hex that does not parse, and
        // for an unsupported word count.
        if (color == null) {
            CommandUtil.err(sender, "Usage: /dd edit <name> backgroundcolor <R G B [A]> or <RRGGBB[AA]>");
            return;
        }

        display.getSettings().setBackgroundColor(color);
        saveAndRefresh(display);
        // The confirmation reads the components back from the Color, in alpha, red, green, blue
        // order.
        CommandUtil.msg(sender, "&aBackground color set to &eARGB(" + color.getAlpha() + "," + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")&a.");
    }

    private void doOpacity(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> opacity <0.0-1.0>");
            return;
        }
        Double val = CommandUtil.parseDouble(sender, args[0], "opacity");
        if (val == null) {
            return;
        }
        // Both ends are included, so 0.0 and 1.0 are accepted; the value is stored as a float.
        if (val < 0 || val > 1.0) {
            CommandUtil.err(sender, "Opacity must be between &e0.0&c and &e1.0&c.");
            return;
        }
        display.getSettings().setTextOpacity(val.floatValue());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aText opacity set to &e" + val + "&a.");
    }

    private void doSeeThrough(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> seethrough <true|false>");
            return;
        }
        Boolean val = parseBool(sender, args[0]);
        if (val == null) {
            return;
        }
        // Stored in the display settings, like the other text flags, and applied through
        // saveAndRefresh.
        display.getSettings().setSeeThrough(val);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aSee-through &e" + (val ? "enabled" : "disabled") + "&a.");
    }

    private void doVisibilityRange(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> visibilityrange <blocks>");
            return;
        }
        Double val = CommandUtil.parseDouble(sender, args[0], "visibility range");
        if (val == null) {
            return;
        }
        // Zero and negatives are refused. The range is kept on the display itself as a double, not
        // in the settings, and only save is called.
        if (val <= 0) {
            CommandUtil.err(sender, "Visibility range must be greater than 0.");
            return;
        }
        display.setVisibilityRange(val);
        DisplayManager.getInstance().save(display);
        CommandUtil.msg(sender, "&aVisibility range set to &e" + val + "&a blocks.");
    }

    private void doVisibleByDefault(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> visiblebydefault <true|false>");
            return;
        }
        Boolean val = parseBool(sender, args[0]);
        if (val == null) {
            return;
        }
        // Set on the display itself, not in the settings, and saved without a refresh call.
        display.setVisibleByDefault(val);
        DisplayManager.getInstance().save(display);
        CommandUtil.msg(sender, "&aVisible-by-default &e" + (val ? "enabled" : "disabled") + "&a.");
    }

    private void doAlignment(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> alignment <left|center|right>");
            return;
        }
        TextDisplay.TextAlignment align;
        try {
            // The match ignores case because the word is uppercased; a bad word is caught from
            // valueOf.
            align = TextDisplay.TextAlignment.valueOf(args[0].toUpperCase());
        } catch (IllegalArgumentException e) {
            CommandUtil.err(sender, "Unknown alignment '&e" + args[0] + "&c'.");
            return;
        }
        display.getSettings().setTextAlignment(align);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aText alignment set to &e" + align.name() + "&a.");
    }

    private void doBrightness(CommandSender sender, Display display, String[] args) {
        if (args.length < 2) {
            CommandUtil.err(sender, "Usage: /dd edit <name> brightness <block> <sky>");
            return;
        }
        // Both levels are parsed before the null check, so the sender sees a parse result for each
        // word.
        Integer block = CommandUtil.parseInt(sender, args[0], "block light");
        Integer sky = CommandUtil.parseInt(sender, args[1], "sky light");
        if (block == null || sky == null) {
            return;
        }
        // Brightness rejects a level outside 0..15 with IllegalArgumentException, which is turned
        // into the range message here.
        try {
            display.getSettings().setBrightness(new org.bukkit.entity.Display.Brightness(block, sky));
        } catch (IllegalArgumentException e) {
            CommandUtil.err(sender, "Brightness values must be in range &e0&c-&e15&c.");
            return;
        }
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aBrightness set to block &e" + block + "&a, sky &e" + sky + "&a.");
    }

    private void doViewRange(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> viewrange <value>");
            return;
        }
        Double val = CommandUtil.parseDouble(sender, args[0], "view range");
        // A value that does not parse and a value that is not positive send the same message.
        if (val == null || val <= 0) {
            CommandUtil.err(sender, "View range must be greater than 0.");
            return;
        }
        display.getSettings().setViewRange(val.floatValue());
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aView range set to &e" + val + "&a.");
    }

    private void doInterpolation(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> interpolation <ticks>");
            return;
        }
        Integer val = CommandUtil.parseInt(sender, args[0], "interpolation duration");
        // A negative value ends the command with no message from this method.
        if (val == null || val < 0) {
            return;
        }
        display.getSettings().setInterpolationDuration(val);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aInterpolation duration set to &e" + val + "&a ticks.");
    }

    private void doTeleportDuration(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> teleportduration <ticks>");
            return;
        }
        Integer val = CommandUtil.parseInt(sender, args[0], "teleport duration");
        // As with interpolation, a negative value stops here with no message from this method.
        if (val == null || val < 0) {
            return;
        }
        display.getSettings().setTeleportDuration(val);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aTeleport duration set to &e" + val + "&a ticks.");
    }

    private void doLineBackground(CommandSender sender, Display display, String[] args) {
        if (args.length < 2) {
            CommandUtil.err(sender, "Usage: /dd edit <name> linebackground [page] <line> <true|false>");
            return;
        }

        int pageIdx, lineArgPos, valueArgPos;
        // The page, "p1" or "1", is taken when at least three tokens are given. "1 2 true" targets
        // line 2 of page 1, and "2 true" targets line 2 of the current page.
        Integer maybePageIdx = parsePage(args[0]);
        if (maybePageIdx != null && args.length >= 3) {
            pageIdx = maybePageIdx;
            lineArgPos = 1;
            valueArgPos = 2;
        } else {
            pageIdx = getCurrentPageIndex(display);
            lineArgPos = 0;
            valueArgPos = 1;
        }

        DisplayPage page = getPage(sender, display, pageIdx);
        if (page == null) {
            return;
        }

        // The line index is taken from position 0 or 1, depending on whether a page was taken
        // above.
        Integer lineIdx = CommandUtil.parseInt(sender, args[lineArgPos], "line index");
        if (lineIdx == null) {
            return;
        }
        if (lineIdx < 0 || lineIdx >= page.getLineCount()) {
            // Valid indices run from 0 to count minus one; unlike the other handlers, this message
            // does not show the range.
            CommandUtil.err(sender, "Line index out of range.");
            return;
        }

        Boolean val = parseBool(sender, args[valueArgPos]);
        if (val == null) {
            return;
        }
        // Only this one line's background flag changes, apart from the display-wide background
        // setting.
        page.getLine(lineIdx).setHasBackground(val);
        saveAndRefresh(display);
        CommandUtil.msg(sender, "&aLine background &e" + (val ? "enabled" : "disabled") + "&a on page &e" + pageIdx + "&a line &e" + lineIdx + "&a.");
    }

    private void doRename(CommandSender sender, Display display, String[] args) {
        if (args.length < 1) {
            CommandUtil.err(sender, "Usage: /dd edit <name> rename <newname>");
            return;
        }
        String newName = args[0];
        // A name already in use is refused before anything changes.
        if (DisplayManager.getInstance().exists(newName)) {
            CommandUtil.err(sender, "A display named '&e" + newName + "&c' already exists.");
            return;
        }
        // The old name is read before rename is called, so the message can show it. Saving the
        // renamed display is left to the manager's rename; this handler calls neither save nor
        // refresh.
        String oldName = display.getName();
        DisplayManager.getInstance().rename(display, newName);
        CommandUtil.msg(sender, "&aRenamed '&e" + oldName + "&a' to '&e" + newName + "&a'.");
    }

    // Saves through the manager, then refreshes the display. The page, displaytime, move,
    // visibilityrange and visiblebydefault handlers call save alone.
    private void saveAndRefresh(Display display) {
        DisplayManager.getInstance().save(display);
        display.refresh();
    }

    // contentStart is the index in args where the line text begins: 1 after a page token, 0 when
    // the current page is used.
    private record PageResult(DisplayPage page, int pageIdx, int contentStart) {
    }

    // lineIdx has been parsed but not checked against the page's line count.
    private record PageLineResult(DisplayPage page, int pageIdx, int lineIdx) {
    }

    // The line is already fetched, and the value is a double for both the double and the int
    // resolvers.
    private record LineValueResult(DisplayPage page, int pageIdx, int lineIdx, DisplayLine line,
                                   double value) {
    }
}
