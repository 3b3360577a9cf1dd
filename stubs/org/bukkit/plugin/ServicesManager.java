/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.plugin;

/** Services that plug-ins provide to each other, such as an economy. */
public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);
    /** The highest-priority provider of the service, or null. */
    <T> T load(Class<T> service);
}
