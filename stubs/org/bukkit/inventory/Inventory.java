/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.inventory;

/** Slots of item stacks. */
public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    /** A null item empties the slot. */
    void setItem(int index, ItemStack item);
    /** The stacks themselves, slot by slot; empty slots are null. */
    ItemStack[] getContents();
    InventoryHolder getHolder();
}
