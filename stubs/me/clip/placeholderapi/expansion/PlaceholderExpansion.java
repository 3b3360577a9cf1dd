/* Stand-in for PlaceholderAPI's API: an expansion, kept by the stand-in PlaceholderAPI plug-in (standin.StandInPlaceholders). */
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

import standin.StandInPlaceholders;

/** Serves %identifier_...% placeholders. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Whether the expansion stays through a PlaceholderAPI reload. */
    public boolean persist() { return false; }

    /** The value for the text after "identifier_", or null to leave the placeholder as it is. */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Adds the expansion; false when PlaceholderAPI is absent or the identifier is taken. */
    public boolean register() {
        return Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") instanceof StandInPlaceholders papi
                && papi.register(this);
    }
}
