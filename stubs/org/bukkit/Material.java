/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit;

/** Item types: those the shipped menu uses. */
public enum Material {
    /**
     * Only these constants exist, so valueOf with any other Bukkit material name throws here,
     * unlike in Bukkit.
     */
    ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, OAK_SIGN, PLAYER_HEAD, SPECTRAL_ARROW, SUNFLOWER
}
