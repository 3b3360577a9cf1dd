/*
 * Logs one info line with the plugin's name and the version from its description.
 */
package net.beltaza.baltop.lib.platform;

import org.bukkit.plugin.Plugin;

/**
 * The start-up report.
 */
public final class Startup {

    private Startup() {}

    /** Logs the one line that follows a fully successful start. */
    public static void report(Plugin plugin) {
        plugin.getLogger().info(plugin.getName() + " v" + plugin.getDescription().getVersion() + " enabled.");
    }
}
