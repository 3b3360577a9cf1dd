/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** An inventory as one player has it open. */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract HumanEntity getPlayer();
    public abstract String getTitle();
}
