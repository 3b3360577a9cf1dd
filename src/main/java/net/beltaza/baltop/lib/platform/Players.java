/*
 * Filters the online players by the sender's visibility and a case-insensitive prefix and returns
 * their names as written.
 */
package net.beltaza.baltop.lib.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Online player lookups for commands.
 */
public final class Players {

    private Players() {}

    /** Names of online players the sender can see (the console sees all) that start with prefix, ignoring case. */
    public static List<String> visibleNames(CommandSender sender, String prefix) {
        String start = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Hidden players are skipped only for a player sender; the console and any other
            // sender see everyone.
            if (sender instanceof Player viewer && !viewer.canSee(p)) continue;
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(start)) out.add(p.getName());
        }
        return out;
    }
}
