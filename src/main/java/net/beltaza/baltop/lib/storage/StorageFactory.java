/*
 * Resolves the storage folder name from the optional section against the plugin's data folder and
 * creates a Storage there. Storage's constructor is package-private, so other packages get one
 * only through build.
 */
package net.beltaza.baltop.lib.storage;

import java.io.File;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

/**
 * Builds the storage that the settings' storage section describes.
 */
public final class StorageFactory {

    private StorageFactory() {}

    /** YAML files in storage.folder (default data) under the plugin's data folder; a missing section means all defaults. */
    public static Storage build(Plugin plugin, ConfigurationSection section) {
        String folder = section == null ? "data" : section.getString("folder", "data");
        return new Storage(new File(plugin.getDataFolder(), folder));
    }
}
