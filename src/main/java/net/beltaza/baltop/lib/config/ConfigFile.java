/*
 * Wraps one named YAML file in the plugin's data folder. load reads it into a new
 * YamlConfiguration and swaps that in only after a successful read, and yaml() returns whatever
 * was last swapped in. The volatile field means another thread sees either the whole new
 * configuration or the old one, never one half-read.
 */
package net.beltaza.baltop.lib.config;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * One YAML file in the plugin's data folder, with the jar's bundled copy as its default.
 */
public final class ConfigFile {

    private final JavaPlugin plugin;
    private final String fileName;
    private volatile YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(JavaPlugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
    }

    /**
     * Reads the file, first writing the bundled default when it is missing and copyDefault is true.
     * Text that is not valid YAML throws, so start and reload report it; the last good contents stay.
     */
    public ConfigFile load(boolean copyDefault) {
        File file = new File(plugin.getDataFolder(), fileName);
        // saveResource is called with replace false, so an existing file is never overwritten.
        if (copyDefault && !file.exists()) plugin.saveResource(fileName, false);
        YamlConfiguration fresh = new YamlConfiguration();
        try {
            // With no file present, fresh stays empty and still replaces the previous contents.
            if (file.exists()) fresh.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            throw new IllegalStateException("Could not read " + fileName + ": " + e.getMessage(), e);
        }
        yaml = fresh;
        return this;
    }

    /** The contents as last loaded. */
    public YamlConfiguration yaml() { return yaml; }

    /** The file's path inside the data folder. */
    public String realPath() { return fileName; }
}
