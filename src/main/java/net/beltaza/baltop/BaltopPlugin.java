/*
 * Plugin entry that builds the account roster, the ranking board and the chat prompt, registers
 * listeners, commands and an optional PlaceholderAPI hook, and serves settings to menus and
 * placeholders. start() loads both config files, creates the roster before the board that reads
 * it, and only then calls applySettings, which pushes values into the board and prompt. reload()
 * reruns the same settings pass and restarts the board timer on the global scheduler. Fields
 * marked volatile are replaced whole on reload, and volatile makes those new values visible to
 * every thread.
 */
package net.beltaza.baltop;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.beltaza.baltop.BaltopBoard.Standing;
import net.beltaza.baltop.lib.config.ConfigFile;
import net.beltaza.baltop.lib.gui.MenuConfig;
import net.beltaza.baltop.lib.gui.MenuListener;
import net.beltaza.baltop.lib.platform.Scheduler;
import net.beltaza.baltop.lib.sound.Sounds;
import net.beltaza.baltop.lib.storage.StorageFactory;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class BaltopPlugin extends BaltopBase {

    private BaltopRoster roster;
    private BaltopBoard board;
    private ChatPrompt prompt;
    private ConfigFile menuFile;

    private MenuConfig menuConfig;
    private char contentSymbol = '#';
    private Sounds sounds;
    /**
     * Starts with a non-null formatter, so money() is usable before applySettings runs.
     */
    private volatile Money money = Money.from(null);
    private volatile String emptyMarker = "---";
    private volatile String statusOnline = "online";
    private volatile String statusOffline = "offline";
    /**
     * Indexes read by ageText: 0 seconds, 1 minutes, 2 hours, 3 days, 4 never.
     */
    private volatile String[] timeWords = {"s", "m", "h", "d", "never"};
    private volatile String scanModeText = "";

    private String hidePermission = "skbaltop.hide";
    private String headClickCommand = "";
    private boolean headClickShowsInfo = true;
    private boolean showSkins = true;
    private boolean searchEnabled = true;
    /**
     * Zero means the menu's page count is uncapped.
     */
    private int maxPages;
    private long refreshCooldownMillis = 500L;
    /**
     * True when PlaceholderAPI is installed; resolveForeign depends on it.
     */
    private boolean papi;

    @Override
    protected void start() {
        menuFile = new ConfigFile(this, "menu-baltop.yml").load(true);

        // The roster loads its stored accounts before the board is built on top of it.
        roster = new BaltopRoster(this, StorageFactory.build(this, config().yaml().getConfigurationSection("storage")));
        roster.load();
        board = new BaltopBoard(this, roster);
        prompt = new ChatPrompt(this);
        // Must follow board and prompt creation, since it configures both.
        applySettings();

        if (config().yaml().getBoolean("scan.import-existing-players", true)) roster.seedOnce();

        // The board rebuild interval defaults to 300 seconds.
        board.start(config().yaml().getInt("board.refresh-seconds", 300));

        getServer().getPluginManager().registerEvents(new BaltopListener(this), this);
        getServer().getPluginManager().registerEvents(prompt, this);
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);

        // Records only that the plugin is present; registration success is logged separately.
        papi = getServer().getPluginManager().getPlugin("PlaceholderAPI") != null;
        if (papi) {
            if (BaltopPlaceholders.register(this)) {
                getLogger().info("PlaceholderAPI hooked: %skbaltop_...% is available, and foreign placeholders "
                    + "in menu-baltop.yml are resolved.");
            } else {
                getLogger().warning("PlaceholderAPI is installed but refused the expansion - "
                    + "%skbaltop_...% is unavailable.");
            }
        }

        BaltopCommand commands = new BaltopCommand(this);
        // Both command names share one executor, and a name missing from plugin.yml is only
        // logged.
        for (String name : new String[] {"baltop", "skbaltop"}) {
            PluginCommand command = getCommand(name);
            if (command == null) getLogger().warning("Command /" + name + " is missing from plugin.yml.");
            else { command.setExecutor(commands); command.setTabCompleter(commands); }
        }

        getLogger().info("SKBaltop ready - " + roster.size() + " accounts on record, rebuild " + scanModeText
            + (Scheduler.folia() ? ", running on Folia." : "."));
    }

    @Override
    protected void stop() {
        // Null checks let stop() run even if start() never reached these assignments.
        if (board != null) board.stop();
        if (roster != null) roster.shutdown();
    }

    private void applySettings() {
        YamlConfiguration c = config().yaml();

        emptyMarker = c.getString("board.empty", "---");
        hidePermission = c.getString("board.hide-permission", "skbaltop.hide");
        money = Money.from(c.getConfigurationSection("money"));

        // Passed to the board and also used to pick the scan-mode wording.
        boolean offThread = c.getBoolean("scan.off-main-thread", true);
        board.applySettings(
            c.getInt("board.size", 100),
            c.getDouble("board.minimum-balance", 0),
            c.getInt("board.only-seen-within-days", 0),
            BaltopRoster.lowerCase(c.getStringList("board.hidden-players")),
            money, offThread,
            c.getInt("scan.slice-size", 250),
            c.getLong("scan.slice-pause-millis", 20L),
            c.getLong("scan.slice-budget-millis", 5L));

        maxPages = c.getInt("menu.max-pages", 0);
        showSkins = c.getBoolean("menu.show-player-skins", true);
        headClickCommand = c.getString("menu.head-click-command", "");
        headClickShowsInfo = c.getBoolean("menu.head-click-shows-info", true);
        // Negative cooldowns are clamped to 0, which lets every refresh click through.
        refreshCooldownMillis = Math.max(0, c.getLong("menu.refresh-cooldown-millis", 500L));
        statusOnline = c.getString("menu.status-online", "online");
        statusOffline = c.getString("menu.status-offline", "offline");

        searchEnabled = c.getBoolean("search.enabled", true);
        prompt.configure(c.getStringList("search.cancel-words"), c.getInt("search.timeout-seconds", 30));

        timeWords = new String[] {
            c.getString("words.seconds", "s"), c.getString("words.minutes", "m"),
            c.getString("words.hours", "h"), c.getString("words.days", "d"),
            c.getString("words.never", "never")};
        scanModeText = offThread ? c.getString("words.scan-off-thread", "off the main thread")
            : c.getString("words.scan-main-thread", "on the main thread, in slices");

        sounds = new Sounds(c.getConfigurationSection("sounds"));
        // The menu listener gets the same Sounds instance the menus play from.
        MenuListener.useSounds(this, sounds);

        menuConfig = MenuConfig.load(menuFile.yaml(), "menu.layout", getLogger());
        String symbol = menuFile.yaml().getString("menu.content-symbol", "#");
        // Only the first character counts; a missing or empty setting falls back to '#'.
        contentSymbol = symbol == null || symbol.isEmpty() ? '#' : symbol.charAt(0);
    }

    public void reload() {
        // Both files reload before applySettings reads them, and the board restarts afterwards
        // with a possibly changed interval.
        config().load(true);
        menuFile.load(true);
        applySettings();
        Scheduler.global(this, () -> board.start(config().yaml().getInt("board.refresh-seconds", 300)));
    }

    public BaltopBoard board() { return board; }
    public BaltopRoster roster() { return roster; }
    public Money money() { return money; }
    public Sounds sounds() { return sounds; }
    public ChatPrompt prompt() { return prompt; }
    public MenuConfig menuConfig() { return menuConfig; }
    public char contentSymbol() { return contentSymbol; }
    /**
     * Same head count per page that BaltopMenu uses, at least 1.
     */
    public int headsPerPage() { return Math.max(1, menuConfig.layout().slotsOf(contentSymbol).size()); }
    public int maxPages() { return maxPages; }
    public boolean showSkins() { return showSkins; }
    public boolean searchEnabled() { return searchEnabled; }
    public long refreshCooldownMillis() { return refreshCooldownMillis; }
    public String emptyMarker() { return emptyMarker; }
    public String statusText(boolean online) { return online ? statusOnline : statusOffline; }
    public String scanModeText() { return scanModeText; }

    public boolean hidden(Player player) {
        // An empty or missing permission name turns hiding off for everyone.
        return hidePermission != null && !hidePermission.isEmpty() && player.hasPermission(hidePermission);
    }

    public String displayName(UUID id, String fallback) {
        String cached = roster.nameOf(id);
        // Falls back to the caller's name when the roster has none cached.
        return cached.isEmpty() ? fallback : cached;
    }

    /** Formats an age in milliseconds as configurable short words: {@code 45m} or {@code 2d 4h}. */
    public String ageText(long ms) {
        // A negative age prints the "never" word.
        if (ms < 0) return timeWords[4];
        long seconds = ms / 1000L;
        if (seconds < 60) return seconds + timeWords[0];
        long minutes = seconds / 60;
        if (minutes < 60) return minutes + timeWords[1];
        long hours = minutes / 60;
        // Example: 9,000,000 ms is 9000 s, which is 150 min and 2 h, giving "2h 30m".
        if (hours < 24) return hours + timeWords[2] + " " + (minutes % 60) + timeWords[1];
        long days = TimeUnit.HOURS.toDays(hours);
        // Example: 100 hours gives "4d 4h"; leftover minutes are dropped at this scale.
        return days + timeWords[3] + " " + (hours % 24) + timeWords[2];
    }

    /** A head was clicked - show the player's standing and/or run the optional command. */
    void onHeadClicked(Player player, UUID id, String name) {
        // A missing name shows as the empty marker, both in the message and in the command.
        String who = name == null || name.isEmpty() ? emptyMarker : name;

        if (headClickShowsInfo) {
            Standing standing = board.standing(id);
            message(player, "head-info", Map.of(
                "player",  who,
                "rank",    standing == null ? emptyMarker : String.valueOf(standing.rank()),
                "balance", standing == null ? money.format(0) : standing.display()));
        }

        if (headClickCommand == null || headClickCommand.isBlank()) return;
        // Expands %player% to the clicked name and %viewer% to the clicker before running.
        String run = headClickCommand.replace("%player%", who).replace("%viewer%", player.getName());
        // The view is closed before the command runs as the clicking player.
        player.closeInventory();
        // A leading slash is stripped, since performCommand takes the command without it.
        player.performCommand(run.startsWith("/") ? run.substring(1) : run);
    }

    /** Fills foreign placeholders on a freshly built view, if PlaceholderAPI is present. */
    void resolveForeign(Player viewer, Inventory inventory) {
        // Reads the live contents array, so the changed meta lands in the open inventory's items.
        if (papi) BaltopMenu.applyForeign(viewer, inventory.getContents());
    }
}
