/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event;

/** The order in which handlers run: LOWEST first, MONITOR last. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
