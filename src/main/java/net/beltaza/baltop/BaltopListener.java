package net.beltaza.baltop;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Fills the roster: every join and quit records the player's id, name and whether they
 * are hidden from the board.
 */
public final class BaltopListener implements Listener {

    private final BaltopPlugin plugin;

    public BaltopListener(BaltopPlugin plugin) { this.plugin = plugin; }


    /**
     * Recording on join and on quit picks up name changes and changes in hidden status. MONITOR
     * runs after all other handlers, and this handler only reads the player.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent e) { record(e.getPlayer()); }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent e) { record(e.getPlayer()); }

    private void record(Player player) {
        plugin.roster().remember(player.getUniqueId(), player.getName(), plugin.hidden(player));
    }
}
