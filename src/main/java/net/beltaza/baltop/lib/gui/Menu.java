/*
 * Base for single-viewer chest menus: a subclass supplies the title, size, drawing and click
 * handling. open builds the inventory with the menu itself as holder, draws it and shows it.
 * refresh redraws the existing inventory, so a change of title or row count only shows on the next
 * open.
 */
package net.beltaza.baltop.lib.gui;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * A chest menu for one viewer. The menu is the holder of its own inventory, which is how
 * {@link MenuListener} finds it again on a click.
 */
public abstract class Menu implements InventoryHolder {

    protected final Player viewer;
    /**
     * Null until the first open, and replaced by each open.
     */
    private Inventory inventory;

    protected Menu(Player viewer) { this.viewer = viewer; }

    /** The inventory's title; it can't change while the menu is open. */
    protected abstract String title();

    /** Rows of nine slots. */
    protected abstract int rows();

    /** Fills the inventory. */
    protected abstract void draw();

    /** A click anywhere in the menu's view; the listener has already cancelled it. */
    protected abstract void onClick(InventoryClickEvent event);

    /** Creates the inventory, draws it and opens it for the viewer. */
    public void open() {
        String title = title();
        // The size is rows times nine, so a menu of six rows has 54 slots.
        inventory = Bukkit.createInventory(this, rows() * 9, title);
        draw();
        // A draw may settle what the title shows, such as a page past the end moved to the last.
        if (!title().equals(title)) {
            // Rebuilt once only: a title that changes again during this second draw is not
            // checked.
            inventory = Bukkit.createInventory(this, rows() * 9, title());
            draw();
        }
        viewer.openInventory(inventory);
    }

    /** Draws the open inventory again. */
    public void refresh() { draw(); }

    @Override public Inventory getInventory() { return inventory; }

    /** Whether the click landed in this menu's own inventory, not the player's below it. */
    protected boolean clickedTopInventory(InventoryClickEvent event) {
        return inventory != null && event.getClickedInventory() == inventory;
    }
}
