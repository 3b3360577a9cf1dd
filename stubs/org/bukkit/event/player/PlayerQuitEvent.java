/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** A player left. */
public class PlayerQuitEvent extends PlayerEvent {
    /**
     * The message is dropped here; Bukkit keeps it for getQuitMessage.
     */
    public PlayerQuitEvent(Player who, String quitMessage) { super(who); }
}
