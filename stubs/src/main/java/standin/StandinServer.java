// Stand-in for the Minecraft server (not a server): loads plugins and runs a console of players, chunks and ticks.
package standin;

import com.destroystokyo.paper.profile.PlayerProfile;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * {@code java -jar standin-server.jar [--mc-version V] [--with-placeholderapi]} in a server folder; tests
 * use the same steps in-process: the constructor, {@link #loadPlugin}, {@link #enablePlugins} and
 * {@link #console} for each console line.
 */
public class StandinServer implements Server {

    /** What the JavaPlugin being made is given; see {@link #takePluginSetup}. */
    public record PluginSetup(StandinServer server, PluginDescriptionFile description, File dataFolder,
                              ClassLoader classLoader) {}

    private record ChunkAt(World getWorld, int getX, int getZ) implements Chunk {}

    private record Profile(String getName) implements PlayerProfile {}

    /** The PlaceholderAPI plugin that --with-placeholderapi lists. */
    private static final class PlaceholderApiPlugin extends JavaPlugin {}

    private static final Map<String, String> USAGES = Map.of(
            "join", "join P [W X Y Z [YAW PITCH]]",
            "op", "op P",
            "as", "as P LINE",
            "tab", "tab P|console LINE",
            "move", "move P X Y Z [YAW PITCH]",
            "world", "world P W X Y Z",
            "quit", "quit P",
            "chunk", "chunk load|unload W CX CZ",
            "tick", "tick [N]");

    private static PluginSetup pendingSetup;

    private final File pluginsFolder;
    private final String minecraftVersion;
    private final String craftPackage;
    private final StandinScheduler scheduler = new StandinScheduler();
    private final StandinPluginManager pluginManager = new StandinPluginManager(scheduler);
    private final StandinSender console = new StandinSender("console", true);
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, StandinPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private boolean running = true;

    /** A new server, which becomes Bukkit's server; worlds world, world_nether and world_the_end. */
    public StandinServer(File serverFolder, String mcVersion, boolean withPlaceholderApi) {
        Bukkit.setServer(this);
        pluginsFolder = new File(serverFolder, "plugins");
        minecraftVersion = mcVersion;
        craftPackage = craftPackage(mcVersion);
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            worlds.put(name, craftPackage == null ? new StandinWorld(name)
                    : (World) make(craftPackage + ".CraftWorld", new Class<?>[] {String.class}, name));
        }
        if (withPlaceholderApi) {
            pendingSetup = new PluginSetup(this, new PluginDescriptionFile("PlaceholderAPI", "stand-in", ""),
                    new File(pluginsFolder, "PlaceholderAPI"), StandinServer.class.getClassLoader());
            pluginManager.add(new PlaceholderApiPlugin());
        }
    }

    /** The CraftBukkit package of a Minecraft version, or null for a version without one. */
    private static String craftPackage(String version) {
        return switch (version) {
            case "1.19.4" -> "v1_19_R3";
            case "1.20", "1.20.1" -> "v1_20_R1";
            case "1.20.2" -> "v1_20_R2";
            case "1.20.3", "1.20.4" -> "v1_20_R3";
            case "1.20.5", "1.20.6" -> "v1_20_R4";
            case "1.21", "1.21.1" -> "v1_21_R1";
            case "1.21.2", "1.21.3" -> "v1_21_R2";
            case "1.21.4" -> "v1_21_R3";
            case "1.21.5" -> "v1_21_R4";
            case "1.21.6", "1.21.7", "1.21.8" -> "v1_21_R5";
            case "1.21.9", "1.21.10" -> "v1_21_R6";
            case "1.21.11" -> "v1_21_R7";
            default -> null;
        };
    }

    private static Object make(String craftClass, Class<?>[] types, Object... args) {
        try {
            return Class.forName("org.bukkit.craftbukkit." + craftClass).getConstructor(types).newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + craftClass, e);
        }
    }

    /** Called by the JavaPlugin constructor: what the server set up for the plugin being made. */
    public static PluginSetup takePluginSetup() {
        PluginSetup setup = pendingSetup;
        pendingSetup = null;
        if (setup == null) {
            throw new IllegalStateException("Plugins are made by the server only");
        }
        return setup;
    }

    // --- Loading ---

    /** Loads each jar in plugins/, each with a class loader of its own. */
    public void loadPluginJars() {
        File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        // Jars are taken in file name order, and enableAll keeps that order. Bukkit instead orders
        // plugins by their depend, softdepend and loadbefore entries, which this server does not
        // read.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandinServer.class.getClassLoader()));
            } catch (Exception e) {
                System.err.println("Could not load '" + jar + "' in folder '" + pluginsFolder + "'");
                e.printStackTrace();
            }
        }
    }

    /** Makes the plugin whose plugin.yml the loader has; its data folder is plugins/NAME/. */
    public void loadPlugin(ClassLoader loader) {
        URL url = loader.getResource("plugin.yml");
        if (url == null) {
            throw new IllegalArgumentException("No plugin.yml");
        }
        try (InputStream in = url.openStream()) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            pendingSetup = new PluginSetup(this, description, new File(pluginsFolder, description.getName()), loader);
            pluginManager.add((JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance());
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plugin of " + url, e);
        } finally {
            pendingSetup = null;
        }
    }

    /** onLoad and onEnable of every plugin, with their commands, then one tick. */
    public void enablePlugins() {
        pluginManager.enableAll();
        scheduler.tick();
    }

    /** Disables every plugin; later console lines are refused. */
    public void stop() {
        if (running) {
            running = false;
            pluginManager.disableAll();
        }
    }

    // --- Console ---

    /** Handles one console line (see README.md); false once the server has stopped. */
    public boolean console(String line) {
        if (!running || line.isBlank()) {
            return running;
        }
        String[] words = line.split(" ");
        try {
            switch (words[0]) {
                case "join" -> join(words);
                case "op" -> {
                    ops.add(words[1].toLowerCase(Locale.ROOT));
                    if (getPlayerExact(words[1]) instanceof StandinPlayer player) {
                        player.setOp(true);
                    }
                }
                case "as" -> {
                    String[] parts = line.split(" ", 3);
                    dispatch(player(parts[1]), parts.length > 2 ? parts[2] : "");
                }
                case "tab" -> {
                    String[] parts = line.split(" ", 3);
                    CommandSender sender = parts[1].equals("console") ? console : player(parts[1]);
                    List<String> completions = tabComplete(sender, parts.length > 2 ? parts[2] : "");
                    Out.line("[" + sender.getName() + "] tab:"
                            + (completions.isEmpty() ? "" : " " + String.join(", ", completions)));
                }
                case "move" -> move(words);
                case "world" -> changeWorld(words);
                case "quit" -> {
                    StandinPlayer player = player(words[1]);
                    pluginManager.callEvent(new PlayerQuitEvent(player));
                    players.values().remove(player);
                }
                case "chunk" -> {
                    Chunk chunk = new ChunkAt(world(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
                    switch (words[1]) {
                        case "load" -> pluginManager.callEvent(new ChunkLoadEvent(chunk));
                        case "unload" -> pluginManager.callEvent(new ChunkUnloadEvent(chunk));
                        default -> throw new IllegalArgumentException();
                    }
                }
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < ticks; i++) {
                        scheduler.tick();
                    }
                }
                case "stop" -> stop();
                default -> dispatch(console, line);
            }
        } catch (NoSuchElementException e) {
            Out.line("[console] " + e.getMessage());
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            Out.line("[console] Usage: " + USAGES.get(words[0]));
        }
        return running;
    }

    private void join(String[] words) {
        String name = words[1];
        if (getPlayerExact(name) != null) {
            throw new NoSuchElementException(name + " is already online");
        }
        Location at = words.length == 2 ? new Location(world("world"), 0, 64, 0, 0, 0)
                : new Location(world(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        Double.parseDouble(words[5]), words.length > 6 ? Float.parseFloat(words[6]) : 0,
                        words.length > 7 ? Float.parseFloat(words[7]) : 0);
        StandinPlayer player = craftPackage == null ? new StandinPlayer(name, at) : (StandinPlayer) make(
                craftPackage + ".entity.CraftPlayer", new Class<?>[] {String.class, Location.class}, name, at);
        player.setOp(ops.contains(name.toLowerCase(Locale.ROOT)));
        players.put(name.toLowerCase(Locale.ROOT), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void move(String[] words) {
        StandinPlayer player = player(words[1]);
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                Double.parseDouble(words[4]), words.length > 5 ? Float.parseFloat(words[5]) : from.getYaw(),
                words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
        pluginManager.callEvent(new PlayerMoveEvent(player, from, to));
        // The player always ends at the parsed target. Unlike Bukkit, this ignores a new
        // destination a handler set with setTo and ignores a cancelled move; Bukkit sends a
        // cancelled mover back to the from location.
        player.setLocation(to);
    }

    private void changeWorld(String[] words) {
        StandinPlayer player = player(words[1]);
        Location old = player.getLocation();
        World world = world(words[2]);
        player.setLocation(new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                Double.parseDouble(words[5]), old.getYaw(), old.getPitch()));
        if (world != old.getWorld()) {
            pluginManager.callEvent(new PlayerChangedWorldEvent(player, old.getWorld()));
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new NoSuchElementException(name + " is not online");
        }
        return player;
    }

    private World world(String name) {
        World world = getWorld(name);
        if (world == null) {
            throw new NoSuchElementException("No world named " + name);
        }
        return world;
    }

    /** Runs a command line as Bukkit does: the first word is the label, the rest split on spaces. */
    private void dispatch(CommandSender sender, String line) {
        String[] parts = line.split(" ");
        PluginCommand command = pluginManager.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            // The executor is called directly. Unlike PluginCommand.execute in Bukkit, nothing
            // checks that the plugin is enabled or that the sender has the command's permission,
            // and a false result sends no usage message.
            command.getExecutor().onCommand(sender, command, parts[0].toLowerCase(Locale.ROOT),
                    Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable e) {
            System.err.println("Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getName());
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** The completions of the line's last word: command labels for the first word, else the command's. */
    private List<String> tabComplete(CommandSender sender, String line) {
        int space = line.indexOf(' ');
        if (space < 0) {
            List<String> labels = new ArrayList<>();
            // Every label is offered whatever the sender's permissions, whereas Bukkit's command
            // map offers only the commands the sender may use.
            for (String label : pluginManager.getLabels()) {
                if (label.startsWith(line.toLowerCase(Locale.ROOT))) {
                    labels.add(label);
                }
            }
            labels.sort(null);
            return labels;
        }
        String alias = line.substring(0, space);
        PluginCommand command = pluginManager.getCommand(alias);
        // With no completer here, and likewise when onTabComplete returns null, the result is
        // empty. Bukkit instead falls back to the names of online players that match the last
        // word.
        if (command == null || !(command.getExecutor() instanceof TabCompleter completer)) {
            return List.of();
        }
        try {
            List<String> completions = completer.onTabComplete(sender, command, alias,
                    line.substring(space + 1).split(" ", -1));
            return completions == null ? List.of() : completions;
        } catch (Throwable e) {
            System.err.println("Unhandled exception completing command '" + line + "' in plugin "
                    + command.getPlugin().getName());
            e.printStackTrace();
            return List.of();
        }
    }

    public static void main(String[] args) throws IOException {
        Out.sink = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8)::println;
        System.setErr(new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8));
        String version = "1.21.11";
        boolean withPlaceholderApi = false;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mc-version") && i + 1 < args.length) {
                version = args[++i];
            } else if (args[i].equals("--with-placeholderapi")) {
                withPlaceholderApi = true;
            } else {
                System.err.println("Usage: java -jar standin-server.jar [--mc-version V] [--with-placeholderapi]");
                System.exit(2);
            }
        }
        StandinServer server = new StandinServer(new File("."), version, withPlaceholderApi);
        server.loadPluginJars();
        server.enablePlugins();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.console(line.replace("\r", ""))) {
            // console() has handled the line
        }
        server.stop();
        System.exit(0);
    }

    // --- Server ---

    @Override
    public String getName() {
        return "Stand-in";
    }

    @Override
    public String getMinecraftVersion() {
        return minecraftVersion;
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This is a snapshot copied on each call, whereas CraftBukkit returns a live unmodifiable
        // view that follows joins and quits.
        return List.copyOf(players.values());
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandinPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The online player of that name, ignoring case, or null. */
    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public PlayerProfile createProfile(String name) {
        return new Profile(name);
    }

    /** The command of that name or alias, or null. */
    public PluginCommand getPluginCommand(String name) {
        return pluginManager.getCommand(name);
    }
}
