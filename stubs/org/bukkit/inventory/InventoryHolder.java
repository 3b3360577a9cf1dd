/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.inventory;

/** What an inventory belongs to. */
public interface InventoryHolder {
    Inventory getInventory();
}
