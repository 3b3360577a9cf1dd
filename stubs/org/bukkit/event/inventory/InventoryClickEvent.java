/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** A click on a slot of an open view; raw slots below the top inventory's size are in it. */
public class InventoryClickEvent extends InventoryInteractEvent {

    private final int rawSlot;

    public InventoryClickEvent(InventoryView view, int rawSlot) {
        super(view);
        this.rawSlot = rawSlot;
    }

    /** The slot inside the clicked inventory. */
    public int getSlot() {
        int top = transaction.getTopInventory().getSize();
        // Below the top, Bukkit gives hotbar slots 0–8; this only subtracts the top size.
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    /** The inventory clicked: the top one or, below it, the player's own (the stand-in models none). */
    public Inventory getClickedInventory() {
        return rawSlot >= 0 && rawSlot < transaction.getTopInventory().getSize() ? transaction.getTopInventory() : null;
    }
}
