/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

/** The loaded plug-ins and their listeners. */
public interface PluginManager {
    /** The plug-in of that name, or null. */
    Plugin getPlugin(String name);
    void registerEvents(Listener listener, Plugin plugin);
    void disablePlugin(Plugin plugin);
}
