/*
 * Finds Vault's Economy in the services manager and reads balances from it, answering 0 until a
 * lookup has succeeded.
 */
package net.beltaza.baltop.lib.economy;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/**
 * Vault's economy, found in the services manager. Only touch this class when Vault is installed.
 */
public final class EconomyHook {

    private final Plugin plugin;
    /** Read by the off-thread rebuild, so a late hook is seen there. */
    private volatile Economy economy;

    public EconomyHook(Plugin plugin) { this.plugin = plugin; }

    /** Looks the economy up; true when one is registered. */
    public boolean hook() {
        // A lookup that finds nothing sets the field back to null, so available() keeps trying on
        // later calls.
        economy = plugin.getServer().getServicesManager().load(Economy.class);
        return economy != null;
    }

    /** Whether an economy is hooked. Looks again while none is: an economy plugin may enable later. */
    public boolean available() { return economy != null || hook(); }

    /** The player's balance, or 0 with no economy hooked. */
    public double balance(OfflinePlayer player) {
        // Copied to a local so the null check and the call both see the same economy.
        Economy e = economy;
        return e == null ? 0d : e.getBalance(player);
    }
}
