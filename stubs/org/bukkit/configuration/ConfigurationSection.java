/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** A section of a configuration: values by dotted path. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    String getString(String path);
    String getString(String path, String def);
    boolean getBoolean(String path, boolean def);
    int getInt(String path, int def);
    long getLong(String path, long def);
    double getDouble(String path, double def);
    List<String> getStringList(String path);
    ConfigurationSection getConfigurationSection(String path);
}
