package net.beltaza.baltop;

import java.util.Map;

import net.beltaza.baltop.lib.SKModule;
import net.beltaza.baltop.lib.config.ConfigFile;
import net.beltaza.baltop.lib.economy.EconomyHook;
import net.beltaza.baltop.lib.platform.Startup;
import net.beltaza.baltop.lib.text.Text;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/**
 * Base of the plugin class: the two lifecycle shells, the settings file, the Vault economy
 * hook, the balance delegations and the prefixed, config-driven chat helper.
 */
public abstract class BaltopBase extends SKModule {

    private ConfigFile config;
    private EconomyHook economy;
    private boolean vault;


    /** This plugin's own boot code. */
    protected abstract void start() throws Exception;

    /** Reverses {@link #start()} before the plugin goes dark. Empty by default. */
    protected void stop() {}

    @Override
    public final void onEnable() {
        // Loaded before anything else so the startup failure message below can name the settings
        // file.
        config  = new ConfigFile(this, "settings.yml").load(true);
        economy = new EconomyHook(this);
        // Vault is detected by plugin name only once, at enable. balance() and economyReady() rely
        // on this flag and never touch the hook when it is false.
        vault   = getServer().getPluginManager().getPlugin("Vault") != null;
        // The balance source is Vault's economy. Without it there is nothing to rank,
        // but the boot keeps running.
        if (vault) economy.hook();
        else getLogger().warning("No Vault installed - there are no balances to rank. "
                + "Install Vault and an economy plugin, then /skbaltop reload.");

        // Any exception from start() disables the plugin, so it never stays half-booted.
        // Startup.report runs only after a fully successful start().
        try {
            start();
            Startup.report(this);
        } catch (Exception e) {
            getLogger().severe("Startup failed - check plugins/" + getName() + "/" + config.realPath());
            e.printStackTrace();
            disableSelf();
        }
    }

    @Override
    public final void onDisable() {
        stop();
    }

    // ---------------------------------------------------------------- shell

    /** The loaded settings.yml. */
    protected ConfigFile config() { return config; }

    /** The Vault hook itself. */
    public EconomyHook economy() { return economy; }

    /** Whether Vault is installed. */
    public boolean vaultPresent() { return vault; }

    /** Whether balances can be read right now. */
    public boolean economyReady() { return vault && economy.available(); }

    /** A player's balance - zero when Vault is not installed. */
    public double balance(OfflinePlayer player) { return vault ? economy.balance(player) : 0d; }


    /** The configured chat prefix. */
    protected String prefix() {
        String p = config.yaml().getString("prefix", "");
        // The fallback covers a key set to null, so the prefix never prints as "null".
        return p == null ? "" : p;
    }

    /**
     * Sends a prefixed, colour-coded chat message from `messages.<key>`.
     * A missing or empty key stays silent.
     */
    public void message(CommandSender to, String key, Map<String, String> placeholders) {
        String tpl = config.yaml().getString("messages." + key, "");
        // The template is read even for a null recipient. The recipient check simply sits
        // alongside the empty-template check.
        if (to == null || tpl == null || tpl.isEmpty()) return;
        // The prefix is joined before placeholders are applied, so placeholders in the prefix are
        // filled too. Colour codes are translated last, on the finished text.
        to.sendMessage(Text.chat(Text.apply(prefix() + tpl, placeholders)));
    }

    /** Sends a prefixed chat message without placeholders. */
    public void message(CommandSender to, String key) {
        message(to, key, Map.of());
    }
}
