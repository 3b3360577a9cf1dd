/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit;

/** Sounds: those the shipped settings use, and a few more. */
public enum Sound {
    BLOCK_CHEST_CLOSE, BLOCK_CHEST_OPEN, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_VILLAGER_NO, ITEM_BOOK_PAGE_TURN, UI_BUTTON_CLICK
}
