/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A human: a player, with inventories to open and close. */
public interface HumanEntity extends Entity {
    InventoryView openInventory(Inventory inventory);
    /** The open view, or null when none is. */
    InventoryView getOpenInventory();
    void closeInventory();
}
