/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** A plug-in, as the server and other plug-ins see it. */
public interface Plugin {
    File getDataFolder();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    String getName();
    Server getServer();
    boolean isEnabled();
    void onEnable();
    void onDisable();
}
