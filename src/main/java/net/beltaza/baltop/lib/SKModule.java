/*
 * Lets a module plugin built on JavaPlugin switch itself off through the server's plugin manager.
 */
package net.beltaza.baltop.lib;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin base that a module's own shell builds on.
 */
public abstract class SKModule extends JavaPlugin {

    /** Disables this plugin through the plugin manager, as after a failed start. */
    protected void disableSelf() {
        getServer().getPluginManager().disablePlugin(this);
    }
}
