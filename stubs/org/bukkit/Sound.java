/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit;

/** Sounds: those the shipped settings use. */
public enum Sound { BLOCK_CHEST_CLOSE, BLOCK_CHEST_OPEN, ENTITY_VILLAGER_NO, ITEM_BOOK_PAGE_TURN, UI_BUTTON_CLICK }
