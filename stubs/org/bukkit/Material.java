/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit;

/** Item types: those the shipped menu uses, and a few more. */
public enum Material {
    AIR, ARROW, BARRIER, BLACK_STAINED_GLASS_PANE, BOOK, CLOCK, COMPASS, DIAMOND, EMERALD, GOLD_INGOT,
    GRAY_STAINED_GLASS_PANE, OAK_SIGN, PAPER, PLAYER_HEAD, SPECTRAL_ARROW, SUNFLOWER
}
