/*
 * Builds a fresh ItemStack from a configured material, optional display name and lore, running
 * every text line through Text.apply and then Text.chat. Each call makes its own stack and meta,
 * so one spec can fill many slots.
 */
package net.beltaza.baltop.lib.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.beltaza.baltop.lib.text.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A configured item: material, name and lore, the last two with placeholders and colour codes.
 *
 * @param name null for the material's own name
 */
public record ItemSpec(Material material, String name, List<String> lore) {

    /** A new stack, with the placeholders of name and lore filled from values. */
    public ItemStack build(Map<String, String> values) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Air carries no meta.
        if (meta == null) return item;
        // Placeholders are filled before colours are translated, so & codes inside a value are
        // coloured as well.
        if (name != null) meta.setDisplayName(Text.chat(Text.apply(name, values)));
        // Empty lore leaves the stack's lore unset rather than setting an empty list.
        if (!lore.isEmpty()) {
            List<String> lines = new ArrayList<>(lore.size());
            for (String line : lore) lines.add(Text.chat(Text.apply(line, values)));
            meta.setLore(lines);
        }
        item.setItemMeta(meta);
        return item;
    }
}
