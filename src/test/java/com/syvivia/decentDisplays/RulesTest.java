/*
 * Tests the rules beneath the commands. These cover Colors placeholder fallbacks called directly,
 * how edit reads optional page and line arguments and refuses bad values, and config defaults and
 * their limits. They also cover both animation frame forms, adapter fallback by version, and how
 * lines group and stack. Files a server reads at start, config.yml and animations.yml, are written
 * before that server is built.
 */
package com.syvivia.decentDisplays;

import static com.syvivia.decentDisplays.TestServer.line;
import static com.syvivia.decentDisplays.TestServer.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvivia.decentDisplays.utils.Colors;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, run in the plugin as the server joins it. */
class RulesTest {

    @TempDir
    Path dir;

    /**
     * Takes the server from the caller, so a test can choose its version or write files first.
     */
    private TestServer board(TestServer server, String... lines) {
        server.run("join Steve world 0.5 64 0.5", "op Steve", "tick", "as Steve dd create board");
        for (String line : lines) server.run("as Steve dd edit board addline " + line);
        server.run();
        return server;
    }

    /**
     * Each action runs on its own. Only the operator's prefixed chat replies are kept; packet
     * lines are dropped.
     */
    private List<String> edit(TestServer server, String... actions) {
        List<String> out = new java.util.ArrayList<>();
        for (String action : actions) out.addAll(server.run("as Steve dd edit board " + action));
        return lines(out, "[Steve] [DecentDisplays]");
    }

    @Test
    void placeholderFallbacksApplyWhenAPlaceholderStaysUnresolved() {
        // Placeholder support is on, and Bukkit.getPlayerExact then finds the player who just
        // joined.
        new TestServer(dir.resolve("a"), "1.21.11", true).run("join Steve");
        Player steve = Bukkit.getPlayerExact("Steve");
        // The first placeholder resolves, so 'anon' is dropped. The unresolved %server_motd% gives
        // its fallback with the surrounding spaces trimmed, and '$1' passes through as plain text.
        assertEquals("Steve in world, none $1",
                Colors.applyPlaceholders("<fallback:%player_name%>anon<fallback/> in %player_world%, "
                        + "<fallback:%server_motd%> none <fallback/> $1", steve));
        // With a null player, the fallback text 'anon' is what comes back.
        assertEquals("anon", Colors.applyPlaceholders("<fallback:%player_name%>anon<fallback/>", null));

        // Without placeholder support, the fallback applies and a bare placeholder stays as typed.
        new TestServer(dir.resolve("b")).run("join Steve");
        steve = Bukkit.getPlayerExact("Steve");
        assertEquals("anon %player_name%",
                Colors.applyPlaceholders("<fallback:%player_name%>anon<fallback/> %player_name%", steve));
    }

    @Test
    void editReadsItsPageAndLineLayoutsAndRefusesBadValues() throws IOException {
        TestServer server = board(new TestServer(dir), "Zero");
        List<String> out = edit(server, "addpage", "addline 5", "addline 1 One", "addline p1 Two",
                "setline 1 0 Uno", "setline 0 3", "moveline p1 0 down", "yoffset p1 1 0.5", "interval 0 0 7",
                "linebackground 1 0 false", "displaytime p1 30", "addline play now", "setline p 0 x");
        // Each reply is cut after the '] ' found from index 8, which skips the eight-character
        // player tag and then the plugin prefix.
        assertEquals(List.of(
                "Added page 1 (total: 2).",
                "Added line 1 to page 0.",
                "Added line 0 to page 1.",
                "Added line 1 to page 1.",
                "Set line 0 on page 1.",
                "Set line 0 on page 0.",
                "Moved line 0 down on page 1.",
                "Y-offset for line 1 on page 1 set to 0.5.",
                "Update interval for line 0 on page 0 set to 7 ticks.",
                "Line background disabled on page 1 line 0.",
                "Display time for page 1 set to 30 ticks.",
                "Invalid page format: play",
                "Invalid page format: p"), out.stream().map(l -> l.substring(l.indexOf("] ", 8) + 2)).toList());
        String file = Files.readString(server.data("displays/board.yml"));
        // The saved YAML must hold page 0's lines '3' and '5', page 1's 30-tick time, Two without
        // a background, and Uno with its 0.5 offset.
        assertTrue(file.matches("(?s).*'0':\\s+content: '3'.*'1':\\s+content: '5'.*ticks-per-page: 30.*"
                + "'0':\\s+content: Two.*has-background: false.*'1':\\s+content: Uno\\s+type: TEXT\\s+y-offset: 0.5.*"), file);

        // Each value breaks one rule and must get its own reply, in order. The p0 forms lack an
        // argument and get the usage text.
        out = edit(server, "scale 0", "scale big", "opacity 1.5", "linewidth -1", "shadowradius -1",
                "billboard sideways", "alignment middle", "backgroundcolor 300 0 0", "backgroundcolor 12345",
                "shadow maybe", "interval 0 -5", "visibilityrange 0", "rename board", "spin", "brightness 16 0",
                "moveline p0 0", "yoffset p0 0", "interval p0 0", "displaytime p0", "removeline p0");
        assertEquals(List.of(
                "Scale must be greater than 0.",
                "scale must be a number (got 'big').",
                "Opacity must be between 0.0 and 1.0.",
                "Line width must be greater than 0.",
                "Shadow radius cannot be negative.",
                "Unknown billboard value 'sideways'.",
                "Unknown alignment 'middle'.",
                "Color values must be in range 0-255.",
                "Usage: /dd edit <name> backgroundcolor <R G B [A]> or <RRGGBB[AA]>",
                "Expected true or false (got 'maybe').",
                "Value cannot be negative.",
                "Visibility range must be greater than 0.",
                "A display named 'board' already exists.",
                "Unknown action 'spin'. Use /decentdisplays help.",
                "Brightness values must be in range 0-15.",
                "Usage: /decentdisplays edit <name> moveline [page] <index> <up|down>",
                "Usage: /decentdisplays edit <name> yoffset [page] <lineIndex> <value>",
                "Usage: /decentdisplays edit <name> interval [page] <lineIndex> <ticks>",
                "Usage: /decentdisplays edit <name> displaytime [page] <ticks>",
                "Usage: /decentdisplays edit <name> removeline [page] <index>"), out.stream().map(l -> l.substring(l.indexOf("] ", 8) + 2)).toList());
        // An unknown display and a missing action both get the general edit usage.
        line(server.run("as Steve dd edit nothing scale 2", "as Steve dd edit board"), "Usage: /decentdisplays edit <name> <action> [...]");
    }

    @Test
    void configDefaultsFallBackAndAreStampedOnNewDisplays() throws IOException {
        Path config = dir.resolve("plugins/DecentDisplays/config.yml");
        Files.createDirectories(config.getParent());
        // The config is read at start, so it is written before the server exists. The billboard
        // value is invalid, the colour map is partial, and the tick interval is below 1.
        Files.writeString(config, """
                defaults:
                  display:
                    visibility-range: 10
                    billboard: sideways
                    scale: 2
                    background-color: {alpha: 0, red: 255}
                  line:
                    y-offset: 0.5
                    update-interval: 7
                  page:
                    ticks-per-page: 40
                animations:
                  tick-interval: -5
                """);
        TestServer server = board(new TestServer(dir), "Hi");
        String file = Files.readString(server.data("displays/board.yml"));
        // Invalid or missing values fall back: billboard CENTER, line width 200, green 0,
        // alignment CENTER and background on. Given values such as range 10 are stored as doubles.
        for (String stored : List.of("visibility-range: 10.0", "billboard: CENTER", "scale: 2.0", "line-width: 200.0",
                "alpha: 0", "red: 255", "green: 0", "ticks-per-page: 40", "text-alignment: CENTER", "y-offset: 0.5",
                "update-interval: 7", "has-background: true")) {
            assertTrue(file.contains(stored), stored + " in\n" + file);
        }
        // A tick interval below 1 reads as 1: the rainbow moves on after its five ticks.
        server.run("as Steve dd edit board addline <anim:rainbow>");
        line(server.run("tick 5"), "text=&6Rainbow");
    }

    @Test
    void animationsLoadFromBothFrameFormsAndSkipEmptyOnes() throws IOException {
        Path animations = dir.resolve("plugins/DecentDisplays/animations.yml");
        Files.createDirectories(animations.getParent());
        // Frames come either as a map of text and duration or as a list of strings. The empty
        // animation must be skipped.
        Files.writeString(animations, """
                animations:
                  mapped:
                    frames:
                      0: {text: "A", duration: 3}
                      1: {text: "B"}
                  listed:
                    speed: 2
                    loop: false
                    frames:
                      - "Time: 12:30:5"
                      - "Score: high"
                      - ":7"
                  empty:
                    frames: []
                """);
        TestServer server = board(new TestServer(dir));
        List<String> out = server.run("dd animations list");
        line(out, "Animations (2):");
        // 'loop: false' is listed as 'hold'. The empty animation does not appear, which leaves
        // two.
        line(out, "listed - 3 frame(s), speed 2.0 hold");
        line(out, "mapped - 2 frame(s), speed 1.0 loop");
        // A trailing ':<number>' is taken off as the frame's duration, so 'Time: 12:30:5' shows
        // 'Time: 12:30'. 'Score: high' and ':7' are shown whole.
        line(server.run("as Steve dd edit board addline <anim:listed>"), "text=Time: 12:30,");
        out = server.run("tick 3");
        line(out, "text=Score: high,");
        line(server.run("tick 5"), "text=:7,");
    }

    @Test
    void versionsWithoutAnAdapterFallBackToAnOlderPatch() {
        // Versions without their own adapter borrow one: 1.20.5 uses v1_20_6, 1.21.2 uses v1_21_1,
        // and 1.20 has its own.
        for (String[] c : new String[][] {{"1.20.5", "v1_20_6"}, {"1.21.2", "v1_21_1"}, {"1.20", "v1_20"}}) {
            line(new TestServer(dir.resolve(c[0]), c[0], false).run(), "Loaded NMS adapter " + c[1]);
        }
        line(new TestServer(dir.resolve("1.22"), "1.22", false).run(), "no fallback found for: 1.22");
        // A version string with a pre-release suffix loads no adapter.
        line(new TestServer(dir.resolve("pre"), "1.21.4-pre1", false).run(), "Failed to initialize NMS");
    }

    @Test
    void linesAreGroupedAndStackedFromTheTop() {
        TestServer server = board(new TestServer(dir), "A", "B", "<item:stone>", "C");
        List<String> out = server.run("as Steve dd edit board yoffset 2 0.5");
        List<String> spawns = lines(out, "<< spawn");
        assertEquals(3, spawns.size(), String.join("\n", out));
        assertTrue(spawns.get(0).contains("text_display at 0.5 64.8 0.5"), spawns.get(0));
        assertTrue(spawns.get(1).contains("item_display at 0.5 64.3 0.5"), spawns.get(1));
        assertTrue(spawns.get(2).contains("text_display at 0.5 64 0.5"), spawns.get(2));
        line(out, "text=A\\nB,");
        line(out, "text=C,");
        // Moving teleports all three entities and keeps the same stacking.
        out = server.run("as Steve dd edit board move");
        assertEquals(3, lines(out, "<< teleport", "to 0.5 6").size());
        line(out, "to 0.5 64.8 0.5");
    }
}
