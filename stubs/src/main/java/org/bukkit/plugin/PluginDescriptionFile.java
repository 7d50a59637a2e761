// Stand-in for the Minecraft server (not a server): what a plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

    /** Reads a plugin.yml. */
    public PluginDescriptionFile(InputStream in) {
        Map<?, ?> map = new Yaml().load(in);
        // A missing name, version or main becomes the string "null" in this stub, unlike Bukkit,
        // which rejects such a plugin.yml with an InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        version = String.valueOf(map.get("version"));
        main = String.valueOf(map.get("main"));
        if (map.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((command, body) -> {
                Map<String, Object> properties = new LinkedHashMap<>();
                if (body instanceof Map<?, ?> m) {
                    m.forEach((k, v) -> properties.put(String.valueOf(k), v));
                }
                commands.put(String.valueOf(command), properties);
            });
        }
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Command name to its properties (aliases, usage, ...). */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
