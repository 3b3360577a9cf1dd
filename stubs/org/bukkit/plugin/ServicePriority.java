/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.plugin;

/** Which provider of a service wins: the highest. */
public enum ServicePriority { Lowest, Low, Normal, High, Highest }
