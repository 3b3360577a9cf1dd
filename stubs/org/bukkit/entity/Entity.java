/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** Anything that exists in a world. */
public interface Entity extends CommandSender {}
