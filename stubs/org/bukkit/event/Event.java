/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event;

/** Something that happened on the server, handed to the listeners. */
public abstract class Event {}
