/* Stand-in for Vault's API: the Economy service, only the members SKBaltop calls. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/** An economy that an economy plug-in registers with the services manager. */
public interface Economy {
    double getBalance(OfflinePlayer player);
}
