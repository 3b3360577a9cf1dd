/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The server a plug-in runs in. */
public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    OfflinePlayer[] getOfflinePlayers();
    OfflinePlayer getOfflinePlayer(UUID id);
    Player getPlayer(UUID id);
    Player getPlayerExact(String name);
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    PluginCommand getPluginCommand(String name);
    Inventory createInventory(InventoryHolder owner, int size, String title);
    /** Paper: Folia's global region scheduler. */
    GlobalRegionScheduler getGlobalRegionScheduler();
    /** Paper: Folia's async scheduler. */
    AsyncScheduler getAsyncScheduler();
}
