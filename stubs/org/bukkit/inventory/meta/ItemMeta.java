/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.inventory.meta;

import java.util.List;

/** An item's display name and lore. */
public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    /** A copy of the lore, or null when there is none. */
    List<String> getLore();
    void setLore(List<String> lore);
    ItemMeta clone();
}
