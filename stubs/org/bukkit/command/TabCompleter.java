/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.command;

import java.util.List;

/** Offers completions for a command's last argument. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
