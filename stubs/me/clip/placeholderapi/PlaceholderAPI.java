/* Stand-in for PlaceholderAPI's API: fills placeholders through the stand-in PlaceholderAPI plug-in (standin.StandInPlaceholders). */
package me.clip.placeholderapi;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import standin.StandInPlaceholders;

/** Fills the placeholders of registered expansions in a text. */
public final class PlaceholderAPI {

    private PlaceholderAPI() {}

    public static String setPlaceholders(Player player, String text) {
        return Bukkit.getServer().getPluginManager().getPlugin("PlaceholderAPI") instanceof StandInPlaceholders papi
                ? papi.fill(player, text) : text;
    }
}
