/*
 * Parses one menu section into a title, a Layout of nine-character rows and an ordered map of
 * named items, each tied to a symbol character and an action string. Menus then ask it where items
 * go, which action a clicked slot carries, how to fill an inventory from values and which paging
 * buttons to blank at the page ends. Slots count row by row from 0, so slot = row * 9 + column.
 */
package net.beltaza.baltop.lib.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.beltaza.baltop.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;

/**
 * A menu as its file describes it: a title, a layout of symbols (nine a row) and named items,
 * each placed at every slot of its symbol, and each with an optional click action.
 */
public final class MenuConfig {

    /** The rows of the layout, each nine symbols long. */
    public record Layout(List<String> rows) {

        /** The slots that show the symbol, in order. */
        public List<Integer> slotsOf(char symbol) {
            // Example: rows "#########" and "#<#####>#" give slotsOf('<') = [10], that is row 1,
            // column 1. Every row must be nine characters long, which load ensures.
            List<Integer> slots = new ArrayList<>();
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < 9; c++) if (rows.get(r).charAt(c) == symbol) slots.add(r * 9 + c);
            }
            return slots;
        }
    }

    /**
     * One item of the file: its symbol, its click action (empty for none) and what it shows.
     */
    private record Placed(char symbol, String action, ItemSpec spec) {}

    private final String title;
    private final Layout layout;
    /**
     * The LinkedHashMap keeps file order, which decides the order of render and slotsOfAction and
     * which item wins in actionAt.
     */
    private final Map<String, Placed> items;

    private MenuConfig(String title, Layout layout, Map<String, Placed> items) {
        this.title = title;
        this.layout = layout;
        this.items = items;
    }

    /**
     * Reads the section that holds layoutPath: its title, the layout and the items. A row of the
     * wrong length and an item without a symbol or with an unknown material are logged and left out.
     */
    public static MenuConfig load(ConfigurationSection yaml, String layoutPath, Logger logger) {
        // Example: "menu.layout" gives base "menu.", so the title is read at menu.title and the
        // items at menu.items. A path with no dot gives "" and reads those keys at the root.
        String base = layoutPath.substring(0, layoutPath.lastIndexOf('.') + 1);
        List<String> rows = new ArrayList<>();
        for (String row : yaml.getStringList(layoutPath)) {
            // Only an exact length of 9 is kept, since slotsOf reads characters 0 to 8 of every
            // row.
            if (row.length() == 9) rows.add(row);
            else logger.warning(layoutPath + ": the row \"" + row + "\" is not nine symbols long - left out.");
        }

        Map<String, Placed> items = new LinkedHashMap<>();
        ConfigurationSection section = yaml.getConfigurationSection(base + "items");
        if (section != null) for (String name : section.getKeys(false)) {
            ConfigurationSection item = section.getConfigurationSection(name);
            String symbol = item == null ? "" : item.getString("symbol", "");
            if (symbol.isEmpty()) { logger.warning(base + "items." + name + " has no symbol - left out."); continue; }
            Material material;
            try {
                // Trimmed and uppercased, so " stone " matches STONE. A missing material gives "",
                // which valueOf rejects and the item is logged.
                material = Material.valueOf(item.getString("material", "").trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException unknown) {
                logger.warning(base + "items." + name + ": unknown material \"" + item.getString("material", "") + "\" - left out.");
                continue;
            }
            // Only the first character counts as the symbol. When two items share one, render
            // places both and the later one in file order is left visible.
            items.put(name, new Placed(symbol.charAt(0), item.getString("action", ""),
                    new ItemSpec(material, item.getString("name"), item.getStringList("lore"))));
        }
        return new MenuConfig(Text.chat(yaml.getString(base + "title", "")), new Layout(List.copyOf(rows)), items);
    }

    /** The title, colour codes translated, placeholders still in. */
    public String title() { return title; }

    /**
     * The count comes from the kept rows only, so a row left out for its length makes the menu one
     * row shorter.
     */
    public int rows() { return layout.rows().size(); }

    public Layout layout() { return layout; }

    /** The named item, or null. */
    public ItemSpec item(String name) {
        Placed p = items.get(name);
        return p == null ? null : p.spec();
    }

    /** The slots of every item with that action. */
    public List<Integer> slotsOfAction(String action) {
        List<Integer> slots = new ArrayList<>();
        for (Placed p : items.values()) if (p.action().equals(action)) slots.addAll(layout.slotsOf(p.symbol()));
        return slots;
    }

    /** The action of the item at the slot, or null. */
    public String actionAt(int slot) {
        if (slot < 0 || slot >= rows() * 9) return null;
        char symbol = layout.rows().get(slot / 9).charAt(slot % 9);
        // The first item in file order with this symbol and a non-empty action wins. Items without
        // an action are passed over, so a decoration sharing the symbol can't hide a button.
        for (Placed p : items.values()) if (p.symbol() == symbol && !p.action().isEmpty()) return p.action();
        return null;
    }

    /** Puts every item at its symbol's slots with the values filled; the content slots are the menu's own. */
    public void render(Inventory inventory, Map<String, String> values, char contentSymbol) {
        for (Placed p : items.values()) {
            // Skipped so the menu's own draw fills those slots.
            if (p.symbol() == contentSymbol) continue;
            for (int slot : layout.slotsOf(p.symbol())) inventory.setItem(slot, p.spec().build(values));
        }
    }

    /** Empties previous and first on the first page, and next on the last. */
    public void paging(Inventory inventory, int page, int pageCount) {
        List<Integer> gone = new ArrayList<>();
        // page is zero-based: page 0 empties previous and first, and with pageCount 2, page 1
        // empties next. A single page (pageCount 1) empties all three buttons, and so does
        // pageCount 0, since 0 >= -1.
        if (page <= 0) { gone.addAll(slotsOfAction("previous")); gone.addAll(slotsOfAction("first")); }
        if (page >= pageCount - 1) gone.addAll(slotsOfAction("next"));
        for (int slot : gone) inventory.setItem(slot, null);
    }
}
