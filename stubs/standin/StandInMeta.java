/* Stand-in server: item meta, a display name and lore; player heads alone carry a SkullMeta. */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class StandInMeta implements ItemMeta {

    private String name;
    private List<String> lore;

    /** A new meta of the kind the item type has. */
    public static ItemMeta of(Material type) { return type == Material.PLAYER_HEAD ? new Skull() : new StandInMeta(); }

    @Override public boolean hasDisplayName() { return name != null; }
    @Override public String getDisplayName() { return name == null ? "" : name; }
    @Override public void setDisplayName(String name) { this.name = name; }
    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

    @Override public StandInMeta clone() {
        try {
            return (StandInMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** A player head's meta: whose skin it shows. */
    public static final class Skull extends StandInMeta implements SkullMeta {
        private OfflinePlayer owner;

        public OfflinePlayer owner() { return owner; }

        @Override public boolean setOwningPlayer(OfflinePlayer owner) {
            this.owner = owner;
            return true;
        }
    }
}
