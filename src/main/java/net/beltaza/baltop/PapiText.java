package net.beltaza.baltop;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

/**
 * Wraps PlaceholderAPI so that its classes are only linked from here.
 */
final class PapiText {

    /**
     * Static helper only; never instantiated.
     */
    private PapiText() {}

    static String apply(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
