/*
 * Cancels every click and drag whose view has a Menu as its top inventory's holder, hands clicks
 * on to that menu, and plays the plugin's menu-close sound when a menu's inventory closes. Sounds
 * live in a static map keyed by plugin and are looked up at close time. As a result, a useSounds
 * call after a reload takes effect without a new listener.
 */
package net.beltaza.baltop.lib.gui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.beltaza.baltop.lib.sound.Sounds;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.plugin.Plugin;

/**
 * Keeps every item of an open {@link Menu} in place and hands its clicks to the menu.
 */
public final class MenuListener implements Listener {

    /** Each plugin's current sounds; set again on every reload, before or after the listener exists. */
    private static final Map<Plugin, Sounds> SOUNDS = new ConcurrentHashMap<>();

    private final Plugin plugin;

    public MenuListener(Plugin plugin) { this.plugin = plugin; }

    /** The sounds the plugin's menus play on close. */
    public static void useSounds(Plugin plugin, Sounds sounds) { SOUNDS.put(plugin, sounds); }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The check uses the top inventory, so clicks in the player's own inventory below still
        // reach the menu; clickedTopInventory tells the two apart.
        if (!(event.getView().getTopInventory().getHolder() instanceof Menu menu)) return;
        // Cancelled first, so neither the menu's items nor the player's own move while it is open.
        event.setCancelled(true);
        menu.onClick(event);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getView().getTopInventory().getHolder() instanceof Menu) event.setCancelled(true);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Sounds sounds = SOUNDS.get(plugin);
        if (sounds != null && event.getInventory().getHolder() instanceof Menu && event.getPlayer() instanceof Player p) {
            sounds.play(p, "menu-close");
        }
    }
}
