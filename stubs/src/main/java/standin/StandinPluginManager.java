// Stand-in for the Minecraft server (not a server): the loaded plugins, their commands and their event listeners.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandinPluginManager implements PluginManager {

    private final StandinScheduler scheduler;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Set<Plugin> enabled = new LinkedHashSet<>();
    private final List<Handler> handlers = new ArrayList<>();
    /** Command names and aliases, lower case, to their command. */
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();

    private record Handler(Plugin plugin, Listener listener, Method method) {}

    public StandinPluginManager(StandinScheduler scheduler) {
        this.scheduler = scheduler;
    }

    void add(JavaPlugin plugin) {
        plugins.add(plugin);
    }

    /** onLoad for every plugin, then for each in turn: its plugin.yml commands and onEnable. */
    void enableAll() {
        for (JavaPlugin plugin : plugins) {
            run(plugin, "loading", plugin::onLoad);
        }
        for (JavaPlugin plugin : plugins) {
            plugin.getDescription().getCommands().forEach((name, properties) -> {
                Object aliases = properties.get("aliases");
                List<String> list = new ArrayList<>();
                if (aliases instanceof List<?> l) {
                    l.forEach(alias -> list.add(String.valueOf(alias)));
                } else if (aliases != null) {
                    list.add(String.valueOf(aliases));
                }
                PluginCommand command = new PluginCommand(name, list, plugin);
                // On a clash, the label goes to the first plugin that claims it. Bukkit would also
                // add a plugin:command fallback label, which is not made here.
                commands.putIfAbsent(name.toLowerCase(Locale.ROOT), command);
                list.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
            });
            enabled.add(plugin);
            if (!run(plugin, "enabling", plugin::onEnable)) {
                disablePlugin(plugin);
            }
        }
    }

    void disableAll() {
        // Plugins are disabled in the order they were added, whereas Bukkit's plugin manager
        // disables them in reverse load order.
        for (JavaPlugin plugin : plugins) {
            disablePlugin(plugin);
        }
    }

    private static boolean run(JavaPlugin plugin, String what, Runnable step) {
        try {
            step.run();
            return true;
        } catch (Throwable e) {
            System.err.println("Error occurred while " + what + " " + plugin.getName());
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            // Every @EventHandler method is kept whatever its priority or ignoreCancelled, so
            // handlers run in registration order, even on cancelled events. Bukkit sorts handlers
            // by priority and throws if the plugin is not enabled.
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    /** Hands the event to every handler that takes it, in the order they were registered. */
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                System.err.println("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getName());
                (e instanceof InvocationTargetException t ? t.getCause() : e).printStackTrace();
            }
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!enabled.remove(plugin)) {
            return;
        }
        run((JavaPlugin) plugin, "disabling", ((JavaPlugin) plugin)::onDisable);
        scheduler.cancelTasks(plugin);
        handlers.removeIf(handler -> handler.plugin == plugin);
        commands.values().removeIf(command -> command.getPlugin() == plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    /** The command of that name or alias, ignoring case, or null. */
    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    /** Every command name and alias, lower case. */
    public Set<String> getLabels() {
        return commands.keySet();
    }
}
