/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.command;

import org.bukkit.permissions.Permissible;

/** Anyone who can run a command: a player or the console. */
public interface CommandSender extends Permissible {
    void sendMessage(String message);
    String getName();
}
