/* Stand-in host: the console of the stand-in server. Starts it in a folder (default run/) with the stand-in Vault and PlaceholderAPI and the plug-ins on the class path, ticks it 20 times a second, and runs one command line from standard input at a time. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import me.clip.placeholderapi.PlaceholderAPI;

public final class Console {

    private static final String HELP = """
            join <name> [uuid] | quit <name> | money <name> <amount> | op <name> | grant <name> <permission> [true|false]
            run <name|console> <command line> | tab <name|console> <partial line> | click <name> <slot> | chat <name> <text>
            menu <name> | papi <name> <text> | wait <ticks> | stop""";

    private Console() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "run"));
        server.load(new StandInEconomy(), "Vault");
        server.load(new StandInPlaceholders(), "PlaceholderAPI");
        server.loadPlugins();
        server.enablePlugins();
        System.out.println("Console ready; commands:\n" + HELP);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;) lines.add(line);
            } catch (Exception ignored) {
                // The end of input stops the server all the same.
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        long waitUntil = 0;
        while (true) {
            long started = System.nanoTime();
            server.tick();
            // Lines run on the main thread between ticks, as a server's console commands do.
            while (server.currentTick() >= waitUntil && !lines.isEmpty()) {
                // Only leading blanks go: a trailing one asks tab for the next word.
                String line = lines.poll().stripLeading();
                if (line.isEmpty()) continue;
                System.out.println("> " + line);
                if (line.strip().equals("stop")) { server.stop(); return; }
                try {
                    waitUntil = run(server, line.split(" ", 3));
                } catch (RuntimeException e) {
                    System.out.println("? " + e.getMessage() + "\n" + HELP);
                }
            }
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - started) / 1_000_000));
        }
    }

    /** Runs one console line; returns the tick before which no further line runs. */
    private static long run(StandInServer server, String[] w) {
        switch (w[0]) {
            case "help" -> System.out.println(HELP);
            case "wait" -> { return server.currentTick() + Long.parseLong(w[1]); }
            case "join" -> server.join(w[1], w.length > 2 ? UUID.fromString(w[2]) : null);
            case "quit" -> server.quit(online(server, w[1]));
            case "money" -> server.account(w[1]).balance = Double.parseDouble(w[2]);
            case "op" -> server.account(w[1]).op = true;
            case "grant" -> server.account(w[1]).grants.put(w[2].split(" ")[0], !w[2].endsWith(" false"));
            case "run" -> server.dispatch(sender(server, w[1]), w[2]);
            case "tab" -> System.out.println(server.tabComplete(sender(server, w[1]), w[2]));
            case "click" -> server.click(online(server, w[1]), Integer.parseInt(w[2]));
            case "chat" -> server.chat(online(server, w[1]), w[2]);
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(online(server, w[1]), w[2]));
            case "menu" -> show(online(server, w[1]));
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
        return 0;
    }

    private static StandInPlayer online(StandInServer server, String name) {
        StandInPlayer p = (StandInPlayer) server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static CommandSender sender(StandInServer server, String name) {
        return name.equalsIgnoreCase("console") ? server.console : online(server, name);
    }

    /** The player's open menu: its title, then each filled slot with material, name and lore. */
    private static void show(StandInPlayer p) {
        InventoryView view = p.getOpenInventory();
        if (view == null) { System.out.println(p.getName() + " has no menu open"); return; }
        System.out.println(view.getTitle());
        ItemStack[] items = view.getTopInventory().getContents();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) continue;
            ItemMeta meta = items[slot].getItemMeta();
            System.out.println("  " + slot + ": " + items[slot].getType() + " " + meta.getDisplayName()
                    + (meta.getLore() == null ? "" : " " + meta.getLore())
                    + (meta instanceof StandInMeta.Skull s && s.owner() != null ? " skin of " + s.owner().getName() : ""));
        }
    }
}
