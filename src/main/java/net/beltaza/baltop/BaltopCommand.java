package net.beltaza.baltop;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.beltaza.baltop.lib.platform.Players;
import net.beltaza.baltop.lib.platform.Scheduler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Two command surfaces share this executor:
 *
 *  - `/skbaltop` - the admin command: reload, rebuild, status.
 *
 *  - any other registered command - the board, one optional argument: a page number or a
 *    name. A name resolves through the roster first and falls back to an online player;
 *    the board then opens on the page that shows that player.
 */
public final class BaltopCommand implements CommandExecutor, TabCompleter {

    private final BaltopPlugin plugin;

    public BaltopCommand(BaltopPlugin plugin) { this.plugin = plugin; }


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Routing goes by the registered command name, not the label, so aliases land in the same
        // branch.
        if (command.getName().equalsIgnoreCase("skbaltop")) return admin(sender, args);
        return board(sender, args);
    }


    // ----------------------------------------------------------- the board

    private boolean board(CommandSender sender, String[] args) {
        // Only players can view the board.
        if (!(sender instanceof Player player)) { plugin.message(sender, "players-only"); return true; }
        if (!player.hasPermission("skbaltop.use")) { deny(player, "no-permission"); return true; }
        // Permission is checked first, so a player without it learns nothing about the economy or
        // build state.
        if (!(plugin.vaultPresent() && plugin.economyReady())) { deny(player, "no-economy"); return true; }
        if (!plugin.board().ready()) { deny(player, "still-building"); return true; }

        // One argument, two readings: a number names the board page, a word is somebody's name
        // and the answer is the page that player sits on.
        int page = 0;
        if (args.length > 0) {
            Integer asPage = number(args[0]);
            // Users count pages from 1, the menu from 0. Zero and negative numbers open the first
            // page, and large numbers pass through unchanged.
            if (asPage != null) page = Math.max(0, asPage - 1);
            else {
                Integer ofPlayer = pageOf(player, args[0]);
                if (ofPlayer == null) return true;          // pageOf has told the viewer why
                page = ofPlayer;
            }
        }

        plugin.sounds().play(player, "menu-open");
        new BaltopMenu(player, plugin, page, null).open();
        return true;
    }

    /** A parsed integer, or null. */
    private static Integer number(String raw) {
        // Surrounding spaces are ignored. A number too large for an int fails to parse and is
        // treated as a name.
        try { return Integer.valueOf(raw.trim()); }
        catch (NumberFormatException notANumber) { return null; }
    }

    /**
     * The board page an argument names. The roster is asked first, then the exact online
     * name. Null tells the caller a message already went out.
     */
    private Integer pageOf(Player viewer, String name) {
        UUID id = plugin.roster().findByName(name);
        // The online fallback matches the exact name only.
        if (id == null) { Player online = Bukkit.getPlayerExact(name); id = online == null ? null : online.getUniqueId(); }
        if (id == null) { deny(viewer, "unknown-player", Map.of("player", name)); return null; }

        int rank = plugin.board().rank(id);
        // A known player absent from the last built board gets a message, not a page.
        if (rank < 1) {
            deny(viewer, "not-ranked", Map.of("player", plugin.displayName(id, name)));
            return null;
        }
        // Example: rank 46 with 45 per page gives page 1, the second page. The max() guards
        // against a zero page size.
        return (rank - 1) / Math.max(1, plugin.headsPerPage());
    }


    // ----------------------------------------------------------- the admin command

    private boolean admin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("skbaltop.admin")) { deny(sender, "no-permission"); return true; }

        // No arguments fall through to the usage message.
        switch (args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> { plugin.reload(); plugin.message(sender, "reloaded"); }
            case "rebuild" -> {
                // A running build would drop the trigger anyway; say so instead of confirming.
                if (plugin.board().rebuilding()) { plugin.message(sender, "rebuild-running"); return true; }
                // The trigger runs as a scheduler task, not directly inside the command call.
                Scheduler.global(plugin, () -> plugin.board().trigger());
                plugin.message(sender, "rebuild-started");
            }
            case "status" -> status(sender);
            default -> plugin.message(sender, "usage");
        }
        return true;
    }

    private void status(CommandSender to) {
        BaltopBoard b = plugin.board();
        plugin.message(to, "status", Map.of(
                "accounts", String.valueOf(b.accounts()),
                "known",    String.valueOf(plugin.roster().size()),
                "ranked",   String.valueOf(b.top().size()),
                "updated",  plugin.ageText(b.age()),
                "duration", b.lastDurationMillis() + "ms",
                "skipped",  String.valueOf(b.overlapsSkipped()),
                "mode",     plugin.scanModeText()));
    }


    // ----------------------------------------------------------- tab completion

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> out = new ArrayList<>();
        if (command.getName().equalsIgnoreCase("skbaltop")) {
            // Completion mirrors the permission the command itself checks, so hidden subcommands
            // are never suggested.
            if (!sender.hasPermission("skbaltop.admin") || args.length != 1) return out;
            for (String sub : new String[]{"reload", "rebuild", "status"})
                if (sub.startsWith(args[0].toLowerCase(Locale.ROOT))) out.add(sub);
            return out;
        }
        // Only names visible to the sender are offered.
        if (args.length != 1 || !sender.hasPermission("skbaltop.use")) return out;
        out.addAll(Players.visibleNames(sender, args[0]));
        return out;
    }


    /** Sends a denial message and plays the deny sound to players. */
    private void deny(CommandSender who, String key) { deny(who, key, Map.of()); }

    private void deny(CommandSender who, String key, Map<String, String> placeholders) {
        plugin.message(who, key, placeholders);
        // Only players hear the deny sound; console and other senders get just the message.
        if (who instanceof Player p) plugin.sounds().play(p, "deny");
    }
}
