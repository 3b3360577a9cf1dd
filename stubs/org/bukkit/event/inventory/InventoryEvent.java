/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An event about an open inventory view. */
public class InventoryEvent extends Event {

    protected InventoryView transaction;

    public InventoryEvent(InventoryView transaction) { this.transaction = transaction; }

    public InventoryView getView() { return transaction; }

    /** The view's top inventory. */
    public Inventory getInventory() { return transaction.getTopInventory(); }
}
