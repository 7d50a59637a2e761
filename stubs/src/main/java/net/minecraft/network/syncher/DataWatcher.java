// Stand-in for the Minecraft server (not a server): an entity's data values, as items of type T (b in older versions, c in newer ones).
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class DataWatcher<T> {

    private final List<T> items = new ArrayList<>();

    public DataWatcher(Map<String, String> values, BiFunction<String, String, T> item) {
        values.forEach((key, value) -> items.add(item.apply(key, value)));
    }

    public List<T> c() {
        return items;
    }

    public record b<V>(String key, V value) {
        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    public record c<V>(String key, V value) {
        @Override
        public String toString() {
            return key + "=" + value;
        }
    }
}
