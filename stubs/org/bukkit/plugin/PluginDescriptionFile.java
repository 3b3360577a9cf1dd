/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.plugin;

/** What plugin.yml says a plug-in is. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;

    /**
     * mainClass is dropped here; Bukkit keeps it for getMain.
     */
    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        name = pluginName;
        version = pluginVersion;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
}
