/*
 * Runs each feature end to end through TestServer. Its run method takes console-style commands
 * such as join, op, 'as <player> ...', move, tick and stop, and returns the printed lines. The
 * line and lines helpers pick lines out by the fragments they contain, and ids reads entity ids
 * from a line. Lines tagged '<<' under a player are packets that player received, so the tests
 * check what a viewer sees and not only chat replies. Servers built on the same directory within
 * one test share its stored displays and config.
 */
package com.syvivia.decentDisplays;

import static com.syvivia.decentDisplays.TestServer.ids;
import static com.syvivia.decentDisplays.TestServer.line;
import static com.syvivia.decentDisplays.TestServer.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of the plan, each driving the plugin through the stand-in server's console. */
class JobsTest {

    /**
     * JUnit gives each test a fresh directory, so no display or config carries over between tests.
     */
    @TempDir
    Path dir;

    /** A server where the operator Steve stands at 0.5 64 0.5 beside a display "board" with the given lines. */
    private TestServer board(String... lines) {
        TestServer server = new TestServer(dir);
        // The player is made operator before create, because a non-operator is refused, as
        // helpShowsWhatTheSenderMayUse checks.
        server.run("join Steve world 0.5 64 0.5", "op Steve", "tick", "as Steve dd create board");
        for (String line : lines) server.run("as Steve dd edit board addline " + line);
        // An empty run returns the output produced so far. Dropping it here leaves the caller's
        // next run holding only its own lines.
        server.run();
        return server;
    }

    @Test
    void startsExtractsItsFilesOnceAndDespawnsOnStop() throws IOException {
        TestServer server = new TestServer(dir);
        // With no commands, the first run yields the startup log printed through StartupLog.
        List<String> out = server.run();
        line(out, "[console]", "DecentDisplays v1.0.0");
        line(out, "Minecraft 1.21.11");
        line(out, "Loaded NMS adapter v1_21_11");
        line(out, "PlaceholderAPI not found");
        // A fresh directory starts with the three bundled animations and no displays.
        line(out, "Loaded 3 animation(s) and 0 display(s)");
        assertTrue(Files.isDirectory(server.data("displays")) && Files.exists(server.data("animations.yml")));
        // Written after the first start has extracted the files. The third server below must keep
        // this prefix, which shows the files are extracted once and not overwritten.
        Files.writeString(server.data("config.yml"), "messages:\n  prefix: '[Mine] '\n");

        // Stop must destroy, for this viewer, exactly the entities that were spawned for the new
        // line.
        out = server.run("join Steve", "op Steve", "as Steve dd create board", "as Steve dd edit board addline Hi", "stop");
        assertEquals(ids(line(out, "[Steve] << spawn")), ids(line(out, "[Steve] << destroy")));
        line(out, "DecentDisplays disabled.");

        // A new server on the same directory must find the display saved by the earlier one.
        out = new TestServer(dir).run("dd list");
        line(out, "Loaded 3 animation(s) and 1 display(s)");
        line(out, "[console] [Mine] Displays (1):");

        // A version with no adapter still starts the server but loads no adapter.
        out = new TestServer(dir.resolve("old"), "1.18.2", false).run();
        line(out, "Failed to initialize NMS: Unsupported server version, and no fallback found for: 1.18.2");
        assertTrue(lines(out, "Loaded NMS adapter").isEmpty());
    }

    @Test
    void createStoresTheDefaultsAndRefusesBadRequests() throws IOException {
        // With no lines, board() gives an empty display whose stored file already holds the
        // default range of 48.
        TestServer server = board();
        assertTrue(Files.readString(server.data("displays/board.yml")).contains("visibility-range: 48.0"));
        // In order: a valid second name, the console (which has no location to create at), no
        // name, the same name again, and a name containing a dot.
        List<String> out = server.run("as Steve dd create hall", "dd create x", "as Steve dd create",
                "as Steve dd create hall", "as Steve dd create bad.name");
        line(out, "[Steve]", "Created display 'hall' at your location.");
        line(out, "[console]", "This command can only be used in-game.");
        line(out, "[Steve]", "Usage: /decentdisplays create <name>");
        line(out, "[Steve]", "A display named 'hall' already exists.");
        line(out, "[Steve]", "Name must only contain letters, numbers, _ and -.");
        // A rejected name must not leave a file behind.
        assertFalse(Files.exists(server.data("displays/bad.name.yml")));
    }

    @Test
    void lineEditsDetectTypesSaveAndRebuild() throws IOException {
        TestServer server = board();
        // The line type comes from the content. Plain text becomes a text display, and an
        // <item:...> tag becomes an item display with the material upper-cased.
        List<String> out = server.run("as Steve dd edit board addline &aHello", "as Steve dd edit board addline <item:diamond_sword>");
        line(out, "<< metadata", "text=&aHello");
        line(out, "<< spawn", "item_display");
        line(out, "item=DIAMOND_SWORD");

        out = server.run("as Steve dd edit board setline 0 <block:oak_log>", "as Steve dd edit board moveline 1 up");
        line(out, "block=OAK_LOG");
        List<String> spawns = lines(out, "<< spawn");
        // The move rebuilds both entities top line first, so the item, now on top, is the
        // second-to-last spawn.
        assertTrue(spawns.get(spawns.size() - 2).contains("item_display"), String.join("\n", out));

        out = server.run("as Steve dd edit board removeline 0");
        line(out, "Removed line 0 from page 0.");
        assertTrue(lines(out, "<< spawn").get(0).contains("block_display"));
        String file = Files.readString(server.data("displays/board.yml"));
        assertTrue(file.contains("type: BLOCK") && !file.contains("diamond_sword"), file);

        // Four refusals: a page that does not exist on a one-page display, a line index past the
        // end, an unknown direction, and moving the top line up.
        out = server.run("as Steve dd edit board addline p3 x", "as Steve dd edit board removeline 5",
                "as Steve dd edit board moveline 0 sideways", "as Steve dd edit board moveline 0 up");
        line(out, "Page index 3 is out of range (0-0).");
        line(out, "Line index out of range (0-0).");
        line(out, "Direction must be up or down.");
        line(out, "Cannot move line up - already at the edge.");
    }

    @Test
    void appearanceSettingsReachTheViewers() throws IOException {
        // A text line sits above an item line, so each setting is checked against the entity it
        // targets.
        TestServer server = board("Hi", "<item:stone>");
        // Each pair is an edit action and a fragment the operator must then receive. Colours go
        // out as #AARRGGBB: '255 0 0 128' gives #80FF0000, '00FF0080' moves its trailing alpha to
        // the front, and '#00FF00' without alpha gets 40. 'background true' restores the red set
        // before 'background false'. 'opacity 0.5' goes out as 128. 'yoffset 1 1.5' lifts the text
        // line to 64 + 1.5 = 65.5 above the item line at the base.
        String[][] cases = {
                {"billboard fixed", "billboard=FIXED"},
                {"scale 2", "scale=2 2 2"},
                {"shadow true", "shadowed=true"},
                {"shadowradius 1.5", "shadow_radius=1.5"},
                {"shadowstrength 0.5", "shadow_strength=0.5"},
                {"linewidth 120", "line_width=120"},
                {"backgroundcolor 255 0 0 128", "background=#80FF0000"},
                {"background false", "background=#00000000"},
                {"background true", "background=#80FF0000"},
                {"backgroundcolor #00FF00", "background=#4000FF00"},
                {"backgroundcolor 00FF0080", "background=#8000FF00"},
                {"opacity 0.5", "text_opacity=128"},
                {"seethrough true", "see_through=true"},
                {"alignment left", "alignment=LEFT"},
                {"brightness 15 7", "brightness=15/7"},
                {"viewrange 2.5", "view_range=2.5"},
                {"interpolation 5", "interpolation_duration=5"},
                {"teleportduration 3", "teleport_duration=3"},
                {"linebackground 0 false", "background=#00000000"},
                {"yoffset 1 1.5", "text_display at 0.5 65.5 0.5"},
        };
        for (String[] c : cases) {
            // Each action runs on its own, so its packet is looked for only in that action's
            // output.
            line(server.run("as Steve dd edit board " + c[0]), "[Steve] <<", c[1]);
        }
        // The interval and the billboard must both reach the saved file, not only the viewers.
        server.run("as Steve dd edit board interval 0 40");
        String file = Files.readString(server.data("displays/board.yml"));
        assertTrue(file.contains("billboard: FIXED") && file.contains("update-interval: 40"), file);
    }

    @Test
    void pagesAreAddedSwitchedTimedAndRemoved() {
        TestServer server = board("One");
        line(server.run("as Steve dd edit board addpage"), "Added page 1 (total: 2).");
        // With three words, the first is read as the page, so 'Two' goes to page 1.
        line(server.run("as Steve dd edit board addline 1 Two"), "Added line 0 to page 1.");
        // Switching the shown page sends that page's text to the viewer.
        line(server.run("as Steve dd edit board page 1"), "<< metadata", "text=Two");
        line(server.run("as Steve dd edit board displaytime 1 20"), "Display time for page 1 set to 20 ticks.");
        // Both pages last 20 ticks, so within 40 ticks each page's text must be sent.
        server.run("as Steve dd edit board displaytime 0 20");
        List<String> out = server.run("tick 40");
        line(out, "text=One");
        line(out, "text=Two");
        line(server.run("as Steve dd edit board removepage 1"), "Removed page 1 (remaining: 1).");
        // With one page left, removepage is refused.
        line(server.run("as Steve dd edit board removepage"), "Cannot remove the last page.");
    }

    @Test
    void moveRangeDefaultVisibilityAndRename() throws IOException {
        TestServer server = board("Hi");
        // The display moves to the player's new spot, and the viewer gets a teleport of the
        // existing entity.
        List<String> out = server.run("move Steve 3.5 64 3.5", "as Steve dd edit board move");
        line(out, "[Steve] << teleport #", "to 3.5 64 3.5");
        line(out, "Moved display 'board' to your location.");

        // Range 5 around the display at 3.5 64 3.5. A player at 20 64 20 is about 23.3 blocks off
        // and sees nothing. One at 4 64 4 is about 0.7 off and gets the spawn.
        server.run("as Steve dd edit board visibilityrange 5");
        out = server.run("join Alex world 20 64 20", "join Bob world 4 64 4", "tick");
        assertTrue(lines(out, "[Alex] << spawn").isEmpty());
        line(out, "[Bob] << spawn", "at 3.5 64 3.5");

        // When a display is hidden by default, even a player standing on it receives no packets.
        server.run("as Steve dd edit board visiblebydefault false");
        assertTrue(lines(server.run("join Carl world 3.5 64 3.5", "tick"), "[Carl] <<").isEmpty());

        // Renaming moves the stored file and keeps its settings.
        line(server.run("as Steve dd edit board rename hall"), "Renamed 'board' to 'hall'.");
        assertTrue(Files.exists(server.data("displays/hall.yml")) && !Files.exists(server.data("displays/board.yml")));
        assertTrue(Files.readString(server.data("displays/hall.yml")).contains("visible-by-default: false"));
    }

    @Test
    void deleteDestroysTheEntitiesAndTheFile() {
        TestServer server = board();
        // Captures the spawn of the single line, so the delete can be matched against it.
        String spawn = line(server.run("as Steve dd edit board addline Hi"), "[Steve] << spawn");
        // The console may delete; the second call finds nothing to delete.
        List<String> out = server.run("dd delete board", "dd delete board");
        assertEquals(ids(spawn), ids(line(out, "[Steve] << destroy")));
        line(out, "[console]", "Deleted display 'board'.");
        line(out, "[console]", "No display named 'board' was found.");
        assertFalse(Files.exists(server.data("displays/board.yml")));
    }

    @Test
    void listShowsEachDisplay() {
        TestServer server = new TestServer(dir);
        // An empty directory has nothing to list.
        line(server.run("dd list"), "No displays exist yet.");
        server.run("join Steve world 0.5 64 0.5", "op Steve", "as Steve dd create board");
        List<String> out = server.run("dd list");
        line(out, "[console]", "Displays (1):");
        // Each entry shows the world, the coordinates, the spawn state and the page count.
        line(out, "[console]", "board - world 0.5, 64.0, 0.5 [spawned] pages=1");
    }

    @Test
    void teleportPutsThePlayerInFrontOfTheDisplay() {
        TestServer server = board();
        // The player first moves elsewhere, so the teleport has to bring them back.
        List<String> out = server.run("move Steve 9 64 9", "as Steve dd tp board");
        // The display is at 0.5 64 0.5. The player lands two blocks toward negative z with yaw 0,
        // which faces positive z and so faces the display.
        line(out, "[Steve] teleported to world 0.5 64 -1.5 yaw 0 pitch 0");
        line(out, "[Steve]", "Teleported to display 'board'.");
    }

    @Test
    void reloadReadsTheFilesAgain() throws IOException {
        TestServer server = board("Hi");
        Path file = server.data("displays/board.yml");
        // The file is changed outside the plugin. Reload must read it again and resend the new
        // text to the viewer.
        Files.writeString(file, Files.readString(file).replace("content: Hi", "content: Bye"));
        List<String> out = server.run("dd reload");
        line(out, "[Steve] << metadata", "text=Bye");
        line(out, "[console]", "Reloaded 1 display(s).");
        line(out, "[console]", "Displays reloaded.");
    }

    @Test
    void helpShowsWhatTheSenderMayUse() {
        TestServer server = board();
        // The second player joins without operator rights.
        server.run("join Alex");
        List<String> alex = server.run("as Alex dd");
        List<String> steve = server.run("as Steve dd help");
        line(steve, "[Steve] /decentdisplays create <name> - Creates a new display at your location.");
        // The operator sees seven '/decentdisplays' lines, one fewer than DDCommand's eight
        // sub-commands.
        assertEquals(8, lines(steve, "[Steve] /decentdisplays").size() + 1);
        // Without rights, only the header line comes back.
        assertTrue(lines(alex, "/decentdisplays").isEmpty());
        line(alex, "[Alex]", "DecentDisplays");
        line(server.run("as Alex dd create other"), "[Alex]", "You don't have permission to use this command.");
        // The reply names the alias 'dd' as typed, and the printed line carries no colour codes.
        line(server.run("as Steve dd bogus"), "Unknown sub-command 'bogus'. Use /dd help.");
    }

    @Test
    void animationsListAndHelp() {
        TestServer server = new TestServer(dir);
        // A fresh directory holds the three bundled animations.
        List<String> out = server.run("dd animations list");
        line(out, "Animations (3):");
        line(out, "pulse - 4 frame(s), speed 1.0 loop");
        // 'anim' works as an alias of animations.
        line(server.run("dd anim help"), "Line tag: <anim:pulse> or <animation:rainbow>Text</animation>");
        // 'play' is not an action, so the list usage is shown.
        line(server.run("dd animations play"), "Unknown action. Use: /dd animations list");
    }

    @Test
    void tabCompletesSubCommandsAndTheirArguments() {
        TestServer server = board();
        server.run("join Alex");
        // The names come back sorted alphabetically, not in the order DDCommand holds them.
        line(server.run("tab Steve dd "), "[Steve] tab: animations, create, delete, edit, help, list, reload, teleport");
        line(server.run("tab Steve dd edit bo"), "[Steve] tab: board");
        // The action names are narrowed to those matching the typed 'add'.
        line(server.run("tab Steve dd edit board add"), "[Steve] tab: addline, addpage");
        // The console can complete too, and the values come back lower-cased.
        line(server.run("tab console dd edit board billboard f"), "[console] tab: fixed");
        // A non-operator gets an empty completion for a sub-command they may not use, so display
        // names stay hidden.
        line(server.run("tab Alex dd delete b"), "[Alex] tab:");
        assertTrue(lines(server.run("tab Alex dd delete b"), "board").isEmpty());
    }

    @Test
    void visibilityFollowsJoinRangeWorldAndQuit() {
        TestServer server = board("Hi");
        // Joining sends nothing; the display only arrives on the next tick.
        assertTrue(lines(server.run("join Alex world 10 64 10"), "[Alex] <<").isEmpty());
        String spawn = line(server.run("tick"), "[Alex] << spawn");
        List<String> out = List.of();
        // Past x 100 the player is about 99.5 blocks off, far outside the default range of 48, so
        // the entity spawned earlier must be destroyed.
        for (int x = 100; x < 110; x++) out = server.run("move Alex " + x + " 64 10");
        assertEquals(ids(spawn), ids(line(out, "[Alex] << destroy")));
        // Walking back within range spawns the display again.
        for (int x = 10; x < 20; x++) out = server.run("move Alex " + x + " 64 10");
        spawn = line(out, "[Alex] << spawn");
        // Changing world destroys the same entity.
        assertEquals(ids(spawn), ids(line(server.run("world Alex world_nether 0 64 0"), "[Alex] << destroy")));
        server.run("quit Steve");
        // A player who has quit gets no packets, and after rejoining the display spawns again on
        // the next tick.
        assertTrue(lines(server.run("tick 40"), "[Steve]").isEmpty());
        line(server.run("join Steve world 0.5 64 0.5", "tick"), "[Steve] << spawn");
    }

    @Test
    void chunkLoadShowsAndUnloadHides() {
        TestServer server = board("Hi");
        // Chunk 5 5 holds no display. The display at x 0.5, z 0.5 lies in chunk 0 0, since 0.5 /
        // 16 rounds down to 0.
        assertTrue(server.run("chunk unload world 5 5").isEmpty());
        List<String> out = server.run("chunk unload world 0 0");
        line(out, "[Steve] << destroy");
        // While the chunk stays unloaded, ticks must not bring the display back.
        assertTrue(server.run("tick 40").isEmpty());
        line(server.run("chunk load world 0 0"), "[Steve] << spawn");
    }

    @Test
    void tickLoopAdvancesAnimationsAndRefreshesLines() {
        // An animated line, a line using the &u code, and a plain line.
        TestServer server = board("<anim:rainbow>", "&uShine", "Solid");
        List<String> out = server.run("tick 6");
        line(out, "text=&6Rainbow");
        out = server.run("tick 14");
        line(out, "text=&eRainbow");
        // &u takes the colour of the global step whenever an animation moved on.
        assertTrue(lines(out, "Shine\\nSolid").stream().map(l -> l.substring(l.indexOf("text="), l.indexOf("Shine")))
                .distinct().count() > 1, String.join("\n", out));
        // Without animations, text lines are sent again at their update interval alone.
        server.run("as Steve dd edit board removeline 0", "as Steve dd edit board setline 0 Still");
        out = server.run("tick 40");
        assertEquals(2, lines(out, "<< metadata", "text=Still\\nSolid").size(), String.join("\n", out));
        // An interval of 0 on both lines stops the resends, so 40 ticks produce no output at all.
        server.run("as Steve dd edit board interval 0 0", "as Steve dd edit board interval 1 0");
        assertTrue(server.run("tick 40").isEmpty());
    }

    @Test
    void textLinesShowColoursPlaceholdersAndFallbacks() {
        // The true flag gives this server placeholder support, which the default server lacks.
        TestServer server = new TestServer(dir, "1.21.11", true);
        server.run("join Steve world 0.5 64 0.5", "op Steve", "as Steve dd create board");
        List<String> out = server.run("as Steve dd edit board addline &bHi %player_name% in %player_world% "
                + "<fallback:%server_motd%>none<fallback/> &#ff8800Hex", "as Steve dd edit board addline <head:Steve>");
        // %player_name% and %player_world% resolve, the unresolved %server_motd% falls back to
        // 'none', and colour and hex codes pass through as written.
        line(out, "text=&bHi Steve in world none &#ff8800Hex");
        line(out, "<< spawn", "item_display");
        // A <head:...> line becomes a player head item shown with the HEAD transform.
        line(out, "item=PLAYER_HEAD owner=Steve, item_transform=HEAD", "left_rotation=0 1 0 0");
    }

    @Test
    void storedDisplaysComeBackAndBadFilesAreSkipped() throws IOException {
        TestServer server = board("Hi");
        // The server is stopped before the copies are written, so the next start loads all three
        // files.
        server.run("stop");
        String stored = Files.readString(server.data("displays/board.yml"));
        // A copy placed in a world that is not loaded must be skipped with a message.
        Files.writeString(server.data("displays/lost.yml"), stored.replace("world: world", "world: nowhere"));
        // A copy with an alpha of 300, beyond a colour byte, must fail to load without blocking
        // the other files.
        Files.writeString(server.data("displays/broken.yml"), stored.replace("alpha: 64", "alpha: 300"));
        server = new TestServer(dir);
        List<String> out = server.run("join Steve world 0.5 64 0.5", "tick");
        line(out, "World 'nowhere' not loaded", "skipping display 'lost.yml'.");
        line(out, "Failed to load display from 'broken.yml'");
        // Only the original board loads, and it still shows its text.
        line(out, "Loaded 3 animation(s) and 1 display(s)");
        line(out, "[Steve] << metadata", "text=Hi");
    }

    @Test
    void everyAdapterSpawnsUpdatesTeleportsAndDestroys() {
        // Every version that has its own adapter; each one gets its own directory.
        String[] versions = {"1.19.4", "1.20", "1.20.1", "1.20.2", "1.20.3", "1.20.4", "1.20.6", "1.21", "1.21.1",
                "1.21.3", "1.21.4", "1.21.5", "1.21.6", "1.21.7", "1.21.8", "1.21.9", "1.21.10", "1.21.11"};
        for (String version : versions) {
            TestServer server = new TestServer(dir.resolve(version), version, false);
            // The adapter package is the version with dots turned into underscores, so 1.20.1
            // becomes v1_20_1.
            line(server.run(), "Loaded NMS adapter v" + version.replace('.', '_'));
            List<String> out = server.run("join Steve world 0.5 64 0.5", "op Steve", "as Steve dd create board",
                    "as Steve dd edit board addline &aHello", "as Steve dd edit board addline <block:oak_log>",
                    "as Steve dd edit board scale 2");
            line(out, "text=&aHello", "scale=2 2 2");
            line(out, "block=OAK_LOG");
            // The text line sits 0.3 above the block line at 64.
            List<String> texts = lines(out, "<< spawn", "text_display at 0.5 64.3 0.5");
            // The last text spawn comes from the rebuild after the scale edit, so it is the entity
            // still alive.
            String text = texts.get(texts.size() - 1);
            // get(1) likewise takes the block spawned by that rebuild, not the one from addline.
            String block = lines(out, "<< spawn", "block_display at 0.5 64 0.5").get(1);
            out = server.run("move Steve 5.5 64 5.5", "as Steve dd edit board move", "as Steve dd delete board");
            line(out, "<< teleport #" + ids(text).get(0) + " to 5.5 64.3 5.5");
            // Delete destroys the text and then the block, in line order, using the ids of the
            // last spawns.
            assertEquals(List.of(ids(text).get(0), ids(block).get(0)), ids(line(out, "<< destroy")), version);
        }
    }
}
