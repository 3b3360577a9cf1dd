/* Stand-in server: a titled chest inventory, and the view a player has of it. */
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

final class StandInInventory implements Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    StandInInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    /**
     * Keeps the stack itself; Bukkit stores a copy, so later changes to the passed stack don't
     * reach the slot.
     */
    @Override public void setItem(int index, ItemStack item) { items[index] = item; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public InventoryHolder getHolder() { return holder; }

    static final class View extends InventoryView {
        private final StandInInventory top;
        private final HumanEntity player;

        View(StandInInventory top, HumanEntity player) {
            this.top = top;
            this.player = player;
        }

        @Override public Inventory getTopInventory() { return top; }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public String getTitle() { return top.title; }
    }
}
