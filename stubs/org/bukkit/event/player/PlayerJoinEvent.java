/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player joined. */
public class PlayerJoinEvent extends PlayerEvent {
    /**
     * The message is dropped here; Bukkit keeps it for getJoinMessage.
     */
    public PlayerJoinEvent(Player who, String joinMessage) { super(who); }
}
