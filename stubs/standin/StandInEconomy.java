/* Stand-in for Vault and an economy plug-in in one: loaded as "Vault", it registers Vault's Economy, a balance per player kept with the server's known players (players.yml). */
package standin;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInEconomy extends JavaPlugin implements Economy {

    @Override public void onEnable() {
        getServer().getServicesManager().register(Economy.class, this, this, ServicePriority.Normal);
    }

    @Override public double getBalance(OfflinePlayer player) {
        return ((StandInServer) getServer()).balance(player.getUniqueId());
    }
}
