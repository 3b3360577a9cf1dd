/* Stand-in server: a player account, one object for the player online and offline; its messages and sounds are printed and kept. */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInPlayer implements Player {

    /** The messages, and "sound NAME" for sounds, that reached this player, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** Permissions granted (true) or taken (false), over plugin.yml's defaults. */
    public final Map<String, Boolean> grants = new HashMap<>();
    public boolean op;
    public volatile double balance;

    private final StandInServer server;
    private final UUID id;
    volatile String name;
    volatile boolean online;
    private InventoryView view;

    StandInPlayer(StandInServer server, UUID id, String name) {
        this.server = server;
        this.id = id;
        this.name = name;
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }

    @Override public void sendMessage(String message) {
        received.add(message);
        server.out(name + " <- " + message);
    }

    @Override public boolean hasPermission(String permission) {
        Boolean granted = grants.get(permission);
        return granted != null ? granted : server.permissionDefault(permission, op);
    }

    @Override public boolean performCommand(String command) {
        server.dispatch(this, command);
        // Always true here; Bukkit returns false when no command of that name is found.
        return true;
    }

    /** The stand-in has no way to hide players. */
    @Override public boolean canSee(Player player) { return true; }

    @Override public void playSound(Entity entity, Sound sound, float volume, float pitch) {
        received.add("sound " + sound);
        server.out(name + " <- sound " + sound + " " + volume + " " + pitch);
    }

    /** Opens the inventory; an open one is closed first, with its close event. */
    @Override public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new StandInInventory.View((StandInInventory) inventory, this);
        return view;
    }

    /**
     * Null when nothing is open; Bukkit never returns null but gives the view of the player's own
     * inventory.
     */
    @Override public InventoryView getOpenInventory() { return view; }

    @Override public void closeInventory() {
        InventoryView closing = view;
        view = null;
        if (closing != null) server.callEvent(new InventoryCloseEvent(closing));
    }
}
