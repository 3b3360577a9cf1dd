/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event;

/** Marks a class whose @EventHandler methods receive events. */
public interface Listener {}
