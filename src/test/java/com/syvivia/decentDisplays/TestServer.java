package com.syvivia.decentDisplays;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvivia.decentDisplays.utils.Colors;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Out;
import standin.StandinServer;

/**
 * Runs the stand-in server in the test's JVM, with the plugin loaded through its own plugin.yml
 * from the test classpath, and keeps every output line.
 */
final class TestServer {

    private static final Pattern ID = Pattern.compile("#(\\d+)");

    final Path folder;
    private final StandinServer server;
    private final List<String> output = new ArrayList<>();
    private int read;

    TestServer(Path folder, String version, boolean placeholderApi) {
        this.folder = folder;
        Out.sink = output::add;
        // A real server loads the plugin's classes anew on each start; here they stay, so the
        // cached PlaceholderAPI lookup of an earlier server goes.
        Colors.resetPapiCache();
        server = new StandinServer(folder.toFile(), version, placeholderApi);
        server.loadPlugin(TestServer.class.getClassLoader());
        server.enablePlugins();
    }

    TestServer(Path folder) {
        this(folder, "1.21.11", false);
    }

    /** Runs console lines; returns what was printed since the last call, start-up included. */
    List<String> run(String... lines) {
        for (String line : lines) server.console(line);
        List<String> fresh = new ArrayList<>(output.subList(read, output.size()));
        read = output.size();
        return fresh;
    }

    /** A file in the plugin's data folder. */
    Path data(String name) {
        return folder.resolve("plugins/DecentDisplays").resolve(name);
    }

    /** The lines that contain every one of the given parts. */
    static List<String> lines(List<String> output, String... parts) {
        return output.stream().filter(l -> List.of(parts).stream().allMatch(l::contains)).toList();
    }

    /** Asserts that some line contains every one of the given parts, and returns the first. */
    static String line(List<String> output, String... parts) {
        List<String> found = lines(output, parts);
        assertTrue(!found.isEmpty(), "no line with " + List.of(parts) + " in\n" + String.join("\n", output));
        return found.get(0);
    }

    /** The entity ids (#N) a line names. */
    static List<String> ids(String line) {
        List<String> ids = new ArrayList<>();
        Matcher m = ID.matcher(line);
        while (m.find()) ids.add(m.group(1));
        return ids;
    }
}
