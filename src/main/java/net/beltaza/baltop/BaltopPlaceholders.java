/*
 * PlaceholderAPI expansion under the "skbaltop" identifier, answering from the plugin's board and
 * roster. Each request is lowercased, then "top_" requests are resolved by rank, fixed board-wide
 * keys are answered directly, and anything else is read as a statistic of the requesting player. A
 * null return leaves the placeholder unresolved.
 */
package net.beltaza.baltop;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.beltaza.baltop.BaltopBoard.Row;
import net.beltaza.baltop.BaltopBoard.Standing;

import org.bukkit.OfflinePlayer;

public final class BaltopPlaceholders extends PlaceholderExpansion {

    private final BaltopPlugin plugin;

    /**
     * Created only through register(), which returns whether PlaceholderAPI accepted it.
     */
    private BaltopPlaceholders(BaltopPlugin plugin) { this.plugin = plugin; }

    static boolean register(BaltopPlugin plugin) {
        return new BaltopPlaceholders(plugin).register();
    }

    @Override public String getIdentifier() { return "skbaltop"; }
    @Override public String getAuthor() { return "Example Devs"; }
    @Override public String getVersion() { return plugin.getDescription().getVersion(); }
    /**
     * Keeps the expansion registered across PlaceholderAPI reloads.
     */
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer player, String request) {
        // Lowercasing makes every key, including "top_" suffixes, case-insensitive.
        String lower = request.toLowerCase(Locale.ROOT);
        if (lower.startsWith("top_")) return ranking(lower.substring(4));
        return general(player, lower);
    }

    /** {@code %skbaltop_top_<rank>[_suffix]%} */
    private String ranking(String rest) {
        // Splits at the first underscore: "3_name" gives rank 3 and suffix "name", while "3" gives
        // an empty suffix and the combined "#3 Name | value" text.
        String suffix = "";
        int cut = rest.indexOf('_');
        if (cut >= 0) { suffix = rest.substring(cut + 1); rest = rest.substring(0, cut); }
        int rank;
        try { rank = Integer.parseInt(rest); } catch (NumberFormatException e) { return null; }
        // Non-numeric ranks, ranks below 1 and unknown suffixes return null; ranks past the board
        // give the empty marker, or "0" for raw.
        if (rank < 1) return null;

        List<Row> top = plugin.board().top();
        String empty = plugin.emptyMarker();
        Row row = rank <= top.size() ? top.get(rank - 1) : null;

        return switch (suffix) {
            case "" -> row == null ? "#" + rank + " " + empty : "#" + rank + " " + row.name() + " | " + row.display();
            case "name" -> row == null ? empty : row.name();
            case "value" -> row == null ? empty : row.display();
            case "raw" -> row == null ? "0" : Money.raw(row.balance());
            default -> null;
        };
    }

    private String general(OfflinePlayer player, String key) {
        BaltopBoard board = plugin.board();

        switch (key) {
            case "size":          return String.valueOf(board.top().size());
            case "accounts":      return String.valueOf(board.accounts());
            case "total":         return plugin.money().format(board.total());
            case "total_raw":     return Money.raw(board.total());
            case "average":       return plugin.money().format(board.average());
            case "average_raw":   return Money.raw(board.average());
            case "updated":       return plugin.ageText(board.age());
            case "richest":       return board.top().isEmpty() ? plugin.emptyMarker() : board.top().get(0).name();
            case "richest_value": return board.top().isEmpty() ? plugin.emptyMarker() : board.top().get(0).display();
            // Player-specific keys need a player; with none, an empty string is returned.
            default:              return player == null ? "" : playerStat(player, key);
        }
    }

    private String playerStat(OfflinePlayer player, String key) {
        BaltopBoard board = plugin.board();
        UUID id = player.getUniqueId();
        // A null standing means the player is not on the board, so each key falls back to the
        // empty marker or to a zero balance.
        Standing standing = board.standing(id);

        return switch (key) {
            case "rank"        -> standing == null ? plugin.emptyMarker() : String.valueOf(standing.rank());
            case "balance"     -> standing == null ? plugin.money().format(0) : standing.display();
            case "balance_raw" -> standing == null ? "0" : Money.raw(standing.balance());
            case "name"        -> { String n = plugin.roster().nameOf(id); yield n.isEmpty() ? plugin.emptyMarker() : n; }
            case "percent"     -> {
                double total = board.total();
                double mine = standing == null ? 0 : standing.balance();
                // Example: 250 out of a 1000 total gives "25.00"; a total of zero or less gives
                // "0.00".
                yield total <= 0 ? "0.00" : String.format(Locale.ROOT, "%.2f", mine / total * 100.0);
            }
            default -> null;
        };
    }
}
