/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section held in memory: nested maps, paths split at dots. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {}

    private MemorySection(Map<?, ?> values) { putAll(values); }

    /** Copies a parsed map in, keys as text and nested maps as sections. */
    protected void putAll(Map<?, ?> values) {
        values.forEach((k, v) -> map.put(String.valueOf(k), v instanceof Map<?, ?> m ? new MemorySection(m) : v));
    }

    /** The value at a dotted path; null when it or a section on the way is missing. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof MemorySection s ? s.get(path.substring(dot + 1)) : null;
    }

    /**
     * This ignores deep and returns the live key view. Bukkit instead returns a new set, and with
     * deep true that set also holds the nested dotted paths.
     */
    @Override public Set<String> getKeys(boolean deep) { return map.keySet(); }
    @Override public String getString(String path) { return getString(path, null); }

    @Override public String getString(String path, String def) {
        Object v = get(path);
        return v == null || v instanceof MemorySection ? def : v.toString();
    }

    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        // This keeps every non-null element that is not a map, nested lists included. Bukkit keeps
        // only strings and primitive wrappers.
        if (get(path) instanceof List<?> list) for (Object o : list) if (o != null && !(o instanceof Map)) out.add(o.toString());
        return out;
    }

    @Override public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof MemorySection s ? s : null;
    }
}
