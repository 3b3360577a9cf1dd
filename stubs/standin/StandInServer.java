/* Stand-in server: runs plug-ins as a Bukkit server does, as small as SKBaltop's calls allow; not Folia. Tests drive it directly, standin.Console from standard input. */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** The server, its plug-in manager and its services manager in one. */
public final class StandInServer implements Server, PluginManager, ServicesManager {

    private record Registered(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled, Plugin plugin) {}
    private record Service(Class<?> type, Object provider, Plugin plugin, ServicePriority priority) {}

    /** Every line printed (the log, what reaches players, chat), for tests to read. */
    public final List<String> output = Collections.synchronizedList(new ArrayList<>());
    public final ConsoleSender console = new ConsoleSender();

    private final File folder;
    private final File playersFile;
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final Map<UUID, StandInPlayer> accounts = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> usages = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Registered> handlers = new CopyOnWriteArrayList<>();
    private final List<Service> services = new CopyOnWriteArrayList<>();

    /** A server in that folder, with the players (and their balances) that it knew at its last stop. */
    public StandInServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        playersFile = new File(folder, "players.yml");
        if (playersFile.exists()) {
            Map<String, Map<String, Object>> saved = new Yaml().load(Files.readString(playersFile.toPath()));
            if (saved != null) saved.forEach((id, row) -> {
                StandInPlayer p = new StandInPlayer(this, UUID.fromString(id), (String) row.get("name"));
                p.balance = ((Number) row.getOrDefault("balance", 0)).doubleValue();
                accounts.put(p.getUniqueId(), p);
            });
        }
        Bukkit.setServer(this);
    }

    // ---------------------------------------------------------------- plug-ins

    /** Loads a stand-in plug-in under a name, as its plugin.yml would. */
    public <T extends JavaPlugin> T load(T plugin, String name) {
        return init(plugin, new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName()));
    }

    /** Loads every plug-in whose plugin.yml is on the class path: its main class, commands and permissions. */
    @SuppressWarnings("unchecked")
    public void loadPlugins() throws Exception {
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            Map<String, Object> yml;
            try (InputStream in = url.openStream()) { yml = new Yaml().load(in); }
            String main = (String) yml.get("main");
            JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
            init(plugin, new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), main));
            ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((name, spec) -> {
                // Aliases and the plugin:command form are not registered here, unlike Bukkit, so
                // only the bare name dispatches.
                commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin));
                if (spec != null && spec.get("usage") != null) usages.put(name.toLowerCase(Locale.ROOT), spec.get("usage").toString());
            });
            ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of())).forEach((name, spec) ->
                permissionDefaults.put(name, spec == null ? "op" : String.valueOf(spec.getOrDefault("default", "op"))));
        }
    }

    private <T extends JavaPlugin> T init(T plugin, PluginDescriptionFile description) {
        String name = description.getName();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log(r.getLevel(), "[" + name + "] " + r.getMessage(), r.getThrown()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
        plugin.init(this, description, new File(folder, "plugins/" + name), logger);
        plugins.add(plugin);
        return plugin;
    }

    /** Enables the loaded plug-ins in load order; one that throws is disabled. */
    public void enablePlugins() {
        // Plain load order; Bukkit orders plug-ins by plugin.yml depend and softdepend, which are
        // not read here.
        for (JavaPlugin plugin : plugins) {
            log(Level.INFO, "[" + plugin.getName() + "] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion(), null);
            try {
                plugin.setEnabled(true);
            } catch (Throwable e) {
                log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                disablePlugin(plugin);
            }
        }
    }

    /** Disables the plug-ins in reverse order, ends the workers and saves the known players. */
    public void stop() throws IOException {
        for (int i = plugins.size() - 1; i >= 0; i--) disablePlugin(plugins.get(i));
        scheduler.shutdown();
        Map<String, Object> saved = new LinkedHashMap<>();
        for (StandInPlayer p : accounts.values()) {
            if (p.getName() != null) saved.put(p.getUniqueId().toString(), Map.of("name", p.getName(), "balance", p.balance));
        }
        Files.writeString(playersFile.toPath(), new Yaml().dump(saved), StandardCharsets.UTF_8);
    }

    @Override public Plugin getPlugin(String name) {
        for (JavaPlugin p : plugins) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        log(Level.INFO, "[" + plugin.getName() + "] Disabling " + plugin.getName(), null);
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        scheduler.cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
        services.removeIf(s -> s.plugin() == plugin);
    }

    // ---------------------------------------------------------------- events

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here; Bukkit also registers the class's own non-public
        // handlers, and refuses a listener from a plug-in that is not enabled.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            if (h != null && m.getParameterCount() == 1) handlers.add(new Registered(listener, m, h.priority(), h.ignoreCancelled(), plugin));
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    /** Hands the event to each handler of its type, LOWEST priority first. */
    public <E extends Event> E callEvent(E event) {
        for (Registered h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }

    // ---------------------------------------------------------------- services

    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Bukkit also calls a ServiceRegisterEvent here; this stub fires none.
        services.add(new Service(service, provider, plugin, priority));
    }

    @Override public <T> T load(Class<T> service) {
        return services.stream().filter(s -> s.type() == service).max(Comparator.comparing(Service::priority))
                .map(s -> service.cast(s.provider())).orElse(null);
    }

    // ---------------------------------------------------------------- commands

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    /** Runs a command line (with or without its slash) for the sender, as typed in chat or at the console. */
    public void dispatch(CommandSender sender, String line) {
        // Runs of spaces count as one here; Bukkit splits on each single space, so a double space
        // gives an empty argument.
        String[] words = line.strip().replaceFirst("^/", "").split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        // Bukkit also checks the command's plugin.yml permission before the executor runs, and
        // throws for a disabled plug-in rather than calling the command unknown; neither happens
        // here.
        if (command == null || !command.getPlugin().isEnabled() || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length))) {
                String usage = usages.get(label);
                if (usage != null) sender.sendMessage(usage.replace("<command>", label));
            }
        } catch (RuntimeException e) {
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
            log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin " + command.getPlugin().getName(), e);
        }
    }

    /** The completions of the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        TabCompleter completer = command == null || words.length < 2 ? null : command.getTabCompleter();
        if (completer == null) return List.of();
        List<String> out = completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        // Empty when the completer gives null; Bukkit then offers the names of online players
        // matching the last word.
        return out == null ? List.of() : out;
    }

    /** A permission's default from plugin.yml; one that no plug-in declares is for operators. */
    boolean permissionDefault(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            // Bukkit drops all but letters and '!' before matching, so forms such as "notop" or
            // "not_op" also mean not-op; here only these two do.
            case "not op", "!op" -> !op;
            default -> op;
        };
    }

    // ---------------------------------------------------------------- players

    /** The id a server in offline mode gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** The known account of that name (ignoring case), made known and offline when there is none. */
    public StandInPlayer account(String name) {
        for (StandInPlayer p : accounts.values()) if (name.equalsIgnoreCase(p.getName())) return p;
        return accounts.computeIfAbsent(offlineId(name), id -> new StandInPlayer(this, id, name));
    }

    /** A player joins under that name; with another account's id, that account is renamed. */
    public StandInPlayer join(String name, UUID id) {
        StandInPlayer p = id == null ? account(name) : accounts.computeIfAbsent(id, i -> new StandInPlayer(this, i, name));
        if (p.online) return p;
        p.name = name;
        p.online = true;
        out(name + " joined the game");
        callEvent(new PlayerJoinEvent(p, name + " joined the game"));
        return p;
    }

    public void quit(StandInPlayer p) {
        if (!p.online) return;
        p.closeInventory();
        callEvent(new PlayerQuitEvent(p, p.getName() + " left the game"));
        p.online = false;
        out(p.getName() + " left the game");
    }

    /** A chat line; unless a listener cancels it, everyone sees it. */
    public void chat(StandInPlayer p, String message) {
        // Fired on the calling thread; on a Bukkit server this event comes from a chat thread
        // rather than the main one.
        if (!callEvent(new AsyncPlayerChatEvent(p, message)).isCancelled()) out("<" + p.getName() + "> " + message);
    }

    /** A click on a raw slot of the player's open view; unless cancelled, the item is taken out. */
    public void click(StandInPlayer p, int rawSlot) {
        InventoryView view = p.getOpenInventory();
        if (view == null) return;
        InventoryClickEvent event = callEvent(new InventoryClickEvent(view, rawSlot));
        Inventory clicked = event.getClickedInventory();
        if (event.isCancelled() || clicked == null || clicked.getItem(event.getSlot()) == null) return;
        out(p.getName() + " took " + clicked.getItem(event.getSlot()).getType() + " out of slot " + event.getSlot());
        clicked.setItem(event.getSlot(), null);
    }

    /** The balance the stand-in economy holds for an id; 0 for one it doesn't know. */
    double balance(UUID id) {
        StandInPlayer p = accounts.get(id);
        return p == null ? 0d : p.balance;
    }

    @Override public Collection<? extends Player> getOnlinePlayers() {
        return accounts.values().stream().filter(p -> p.online).toList();
    }

    @Override public OfflinePlayer[] getOfflinePlayers() { return accounts.values().toArray(new OfflinePlayer[0]); }

    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer p = accounts.get(id);
        return p != null ? p : new StandInPlayer(this, id, null);
    }

    @Override public Player getPlayer(UUID id) {
        StandInPlayer p = accounts.get(id);
        return p != null && p.online ? p : null;
    }

    @Override public Player getPlayerExact(String name) {
        for (Player p : getOnlinePlayers()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    // ---------------------------------------------------------------- the rest

    /** One tick of the main thread: runs the tasks that are due, on the calling thread. */
    public void tick() { scheduler.tick(); }

    public long currentTick() { return scheduler.currentTick(); }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public ServicesManager getServicesManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return scheduler; }

    @Override public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // No size check here; Bukkit throws unless the size is a multiple of 9 from 9 to 54.
        return new StandInInventory(owner, size, title);
    }

    @Override public GlobalRegionScheduler getGlobalRegionScheduler() { throw new UnsupportedOperationException("not Folia"); }
    @Override public AsyncScheduler getAsyncScheduler() { throw new UnsupportedOperationException("not Folia"); }

    void log(Level level, String text, Throwable thrown) {
        out("[" + level + "] " + text);
        if (thrown != null) {
            StringWriter trace = new StringWriter();
            thrown.printStackTrace(new PrintWriter(trace));
            out(trace.toString().strip());
        }
    }

    void out(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** The console: holds every permission. */
    public final class ConsoleSender implements CommandSender {
        public final List<String> received = Collections.synchronizedList(new ArrayList<>());
        @Override public void sendMessage(String message) { received.add(message); out("console <- " + message); }
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Always true; on Bukkit the console counts as an operator, so a permission whose
         * plugin.yml default is false is still denied.
         */
        @Override public boolean hasPermission(String name) { return true; }
    }
}
