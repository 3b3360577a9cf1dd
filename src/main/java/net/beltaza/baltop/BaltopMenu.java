/*
 * Builds a paged chest view of the ranked balances from the plugin's board, optionally filtered by
 * a lowercase name substring, with one player head per content-symbol slot of the configured
 * layout. Each draw rebuilds the filtered list and clamps the page. It then renders the layout,
 * paging, heads and the viewer's own item, and lets PlaceholderAPI resolve leftover tokens last.
 * Clicks resolve first against the heads drawn last time, then against layout actions. A search
 * closes the view and opens a fresh menu from the chat reply. Every item's placeholder values
 * start from one map built by values() and are copied per item.
 */
package net.beltaza.baltop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.beltaza.baltop.BaltopBoard.Row;
import net.beltaza.baltop.lib.gui.ItemSpec;
import net.beltaza.baltop.lib.gui.Menu;
import net.beltaza.baltop.lib.gui.MenuConfig;
import net.beltaza.baltop.lib.text.Text;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class BaltopMenu extends Menu {

    private final BaltopPlugin plugin;
    private final MenuConfig config;
    private final List<Integer> headSlots;
    /**
     * Maps each slot to the UUID of the head placed there by the last drawHeads. onClick checks it
     * before layout actions, so a head wins over any action configured on the same slot.
     */
    private final Map<Integer, UUID> drawn = new HashMap<>();

    private int page;
    private String query;
    /**
     * Filtered rows cached by current(); draw() replaces them each time, so paging between draws
     * uses the list from the last build.
     */
    private List<Row> shown;
    /**
     * Millis of the last accepted refresh click; zero lets the first click through.
     */
    private long lastRefresh;
    
    private double ownBalance;
    /**
     * Zero means the balance has not been fetched yet.
     */
    private long ownBalanceAt;

    public BaltopMenu(Player viewer, BaltopPlugin plugin) {
        this(viewer, plugin, 0, null);
    }

    /**
     * Only the lower page bound is enforced here; draw() clamps the upper one once the row count
     * is known. The query is lowercased with Locale.ROOT to match build(); null or blank means no
     * filter.
     */
    public BaltopMenu(Player viewer, BaltopPlugin plugin, int page, String query) {
        super(viewer);
        this.plugin = plugin;
        this.config = plugin.menuConfig();
        this.headSlots = config.layout().slotsOf(plugin.contentSymbol());
        this.page = Math.max(0, page);
        this.query = query == null || query.isBlank() ? null : query.toLowerCase(Locale.ROOT);
    }
    
    /**
     * values() calls current(), so computing the title can build the filtered list before the
     * first draw.
     */
    @Override protected String title() { return Text.apply(config.title(), values()); }
    @Override protected int rows() { return config.rows(); }
    
    /**
     * Checks the raw title text for the token, e.g. "%page%". turnTo uses it to choose between
     * opening a new menu, which renders a new title, and redrawing in place.
     */
    private boolean titleUses(String item) { return config.title().contains("%" + item + "%"); }

    private List<Row> current() {
        if (shown == null) shown = build();
        return shown;
    }

    /**
     * Without a query, returns the board's list itself. With one, keeps board order but drops
     * rows, so list positions no longer equal ranks.
     */
    private List<Row> build() {
        List<Row> top = plugin.board().top();
        if (query == null) return top;
        List<Row> out = new ArrayList<>();
        for (Row row : top) if (row.name().toLowerCase(Locale.ROOT).contains(query)) out.add(row);
        return out;
    }

    /**
     * At least 1, so a layout with no content slots cannot divide by zero.
     */
    private int perPage() { return Math.max(1, headSlots.size()); }

    private int pageCount() {
        // Example: 45 rows and 28 head slots give ceil(45 / 28.0) = 2 pages; an empty list still
        // counts as 1 page. A positive max-pages setting caps the result, and 0 leaves it
        // uncapped.
        int pages = Math.max(1, (int) Math.ceil(current().size() / (double) perPage()));
        int cap = plugin.maxPages();
        return cap > 0 ? Math.min(pages, cap) : pages;
    }

    @Override protected void draw() {
        shown = build();
        // A new search or a smaller board can leave the page past the end; pageCount is at least
        // 1, so the page stays at 0 or above.
        if (page >= pageCount()) page = pageCount() - 1;

        // Order matters: the layout is rendered first, heads and the own item overwrite slots
        // after it, and PlaceholderAPI runs last so it sees the finished items.
        Map<String, String> values = values();
        config.render(getInventory(), values, plugin.contentSymbol());
        config.paging(getInventory(), page, pageCount());
        drawHeads(values);
        drawSelf(values);
        hideSearchIfDisabled();
        plugin.resolveForeign(viewer, getInventory());
    }

    private Map<String, String> values() {
        BaltopBoard board = plugin.board();
        Map<String, String> map = new HashMap<>();
        String empty = plugin.emptyMarker();

        // Shown 1-based while the page field is 0-based.
        map.put("page", String.valueOf(page + 1));
        map.put("max_page", String.valueOf(pageCount()));
        map.put("accounts", String.valueOf(board.accounts()));
        // "ranked" is the whole board, while "count" is the filtered list the pages are cut from.
        map.put("ranked", String.valueOf(board.top().size()));
        map.put("count", String.valueOf(current().size()));
        map.put("total", plugin.money().format(board.total()));
        map.put("average", plugin.money().format(board.average()));
        map.put("search", query == null ? "" : query);
        map.put("updated", plugin.ageText(board.age()));

        List<Row> top = board.top();
        map.put("richest", top.isEmpty() ? empty : top.get(0).name());
        map.put("richest_value", top.isEmpty() ? empty : top.get(0).display());

        map.put("viewer", viewer.getName());
        // Live balance, which can differ from the board's snapshot.
        double mine = ownBalance();
        map.put("own_balance", plugin.money().format(mine));
        map.put("own_balance_raw", Money.raw(mine));
        // A rank of 0 means the viewer is not on the board.
        int rank = board.rank(viewer.getUniqueId());
        map.put("own_rank", rank == 0 ? empty : String.valueOf(rank));
        map.put("own_percent", percent(mine, board.total()));
        map.put("to_next", toNext(rank, mine, top, empty));
        return map;
    }
    
    /**
     * Refetches at most once per second, so the title and the draw reuse one lookup.
     */
    private double ownBalance() {
        long now = System.currentTimeMillis();
        if (ownBalanceAt == 0L || now - ownBalanceAt > 1000L) {
            ownBalance = plugin.balance(Bukkit.getOfflinePlayer(viewer.getUniqueId()));
            ownBalanceAt = now;
        }
        return ownBalance;
    }

    /**
     * Ranks are 1-based, so the row above rank r is top[r - 2]. Example: rank 3 reads top[1]; at
     * 1500 against our 1200 it returns format(300). Rank 1, rank 0, a rank past the list, or a row
     * above that is not richer all give the empty marker.
     */
    private String toNext(int rank, double mine, List<Row> top, String empty) {
        if (rank <= 1 || rank - 2 >= top.size()) return empty;
        double above = top.get(rank - 2).balance();
        return above <= mine ? empty : plugin.money().format(above - mine);
    }

    private String percent(double part, double whole) {
        // Two decimals with Locale.ROOT so the separator is always a dot; a zero or negative total
        // gives "0".
        if (whole <= 0) return "0";
        return String.format(Locale.ROOT, "%.2f", part / whole * 100.0);
    }

    private void drawHeads(Map<String, String> base) {
        drawn.clear();
        List<Row> rows = current();
        ItemSpec spec = config.item("baltop_head");
        // Example: page index 1 with 28 head slots starts at row 28.
        int start = page * perPage();
        double total = plugin.board().total();

        for (int i = 0; i < headSlots.size(); i++) {
            int slot = headSlots.get(i);
            int index = start + i;
            // Clearing unused slots removes heads from the previous page, and they stay out of
            // drawn.
            if (spec == null || index >= rows.size()) {
                getInventory().setItem(slot, null);
                continue;
            }
            Row row = rows.get(index);
            Map<String, String> values = new HashMap<>(base);
            values.put("player", row.name());
            values.put("balance", row.display());
            values.put("balance_raw", Money.raw(row.balance()));
            // Rank comes from the board by UUID, because positions in a filtered list differ from
            // ranks.
            values.put("rank", String.valueOf(plugin.board().rank(row.id())));
            values.put("percent", percent(row.balance(), total));
            values.put("status", plugin.statusText(Bukkit.getPlayer(row.id()) != null));

            getInventory().setItem(slot, withSkin(spec.build(values), row.id()));
            drawn.put(slot, row.id());
        }
    }
    
    /**
     * Reuses the viewer's values from the base map under the per-item names the head template
     * uses.
     */
    private void drawSelf(Map<String, String> base) {
        ItemSpec spec = config.item("you");
        if (spec == null) return;
        Map<String, String> values = new HashMap<>(base);
        values.put("player", viewer.getName());
        values.put("balance", base.get("own_balance"));
        values.put("balance_raw", base.get("own_balance_raw"));
        values.put("rank", base.get("own_rank"));
        values.put("percent", base.get("own_percent"));
        values.put("status", plugin.statusText(true));

        ItemStack item = withSkin(spec.build(values), viewer.getUniqueId());
        // Places the same stack on every slot bound to the "you" action, skipping indexes outside
        // the inventory.
        for (int slot : config.slotsOfAction("you")) if (slot >= 0 && slot < getInventory().getSize()) getInventory().setItem(slot, item);
    }
    
    private ItemStack withSkin(ItemStack item, UUID uuid) {
        // Only skull items get an owner; the online Player is preferred over an offline lookup.
        if (plugin.showSkins() && item.getItemMeta() instanceof SkullMeta meta) {
            Player online = Bukkit.getPlayer(uuid);
            meta.setOwningPlayer(online != null ? online : Bukkit.getOfflinePlayer(uuid));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Blanks the search buttons so they neither show nor invite clicks when search is off.
     */
    private void hideSearchIfDisabled() {
        if (plugin.searchEnabled()) return;
        for (int slot : config.slotsOfAction("search")) {
            if (slot >= 0 && slot < getInventory().getSize()) getInventory().setItem(slot, null);
        }
    }
    
    @Override protected void onClick(InventoryClickEvent event) {
        // Clicks in the player's own inventory are ignored.
        if (!clickedTopInventory(event)) return;
        int slot = event.getSlot();

        UUID head = drawn.get(slot);
        if (head != null) {
            clickedHead(head);
            return;
        }

        String action = config.actionAt(slot);
        if (action == null) return;
        switch (action) {
            // Paging goes through turnTo, which clamps, so "next" on the last page does nothing.
            case "next" -> turnTo(page + 1);
            case "previous" -> turnTo(page - 1);
            case "first" -> turnTo(0);
            case "refresh" -> refreshBoard();
            case "search" -> startSearch();
            case "close" -> viewer.closeInventory();
            case "you" -> jumpToSelf();
            default -> {}
        }
    }

    private void clickedHead(UUID uuid) {
        plugin.sounds().play(viewer, "click");
        plugin.onHeadClicked(viewer, uuid, plugin.roster().nameOf(uuid));
    }

    /**
     * Example: "previous" on page 0 clamps -1 to 0, equals the current page, and returns without a
     * sound.
     */
    private void turnTo(int newPage) {
        int clamped = Math.max(0, Math.min(newPage, pageCount() - 1));
        if (clamped == page) return;
        page = clamped;
        plugin.sounds().play(viewer, "page");
        if (titleUses("page") || titleUses("max_page")) new BaltopMenu(viewer, plugin, page, query).open();
        else refresh();
    }

    private void jumpToSelf() {
        int rank = plugin.board().rank(viewer.getUniqueId());
        // Skipped while filtering, because the rank indexes the full board rather than the
        // filtered list. Example: rank 30 with 28 slots gives page (30 - 1) / 28 = 1.
        if (rank < 1 || query != null) return;
        turnTo((rank - 1) / perPage());
    }

    private void refreshBoard() {
        long now = System.currentTimeMillis();
        // Clicks inside the configured cooldown are dropped silently.
        if (now - lastRefresh < plugin.refreshCooldownMillis()) return;
        lastRefresh = now;
        plugin.sounds().play(viewer, "click");
        refresh();
    }

    private void startSearch() {
        if (!plugin.searchEnabled()) return;
        plugin.sounds().play(viewer, "click");
        // Closes the view so the player can type the reply in chat.
        viewer.closeInventory();
        plugin.message(viewer, "search-prompt");
        // Either branch opens a new menu on page 0; a blank reply clears the filter, and the
        // constructor lowercases any typed text.
        plugin.prompt().ask(viewer, typed -> {
            if (typed == null || typed.isBlank()) {
                plugin.message(viewer, "search-cleared");
                new BaltopMenu(viewer, plugin, 0, null).open();
            } else {
                new BaltopMenu(viewer, plugin, 0, typed).open();
            }
        });
    }

    /**
     * Applies PlaceholderAPI for the viewer to item names and lore lines that contain '%',
     * and writes the meta back only to stacks that changed.
     */
    static void applyForeign(Player viewer, ItemStack[] contents) {
        for (ItemStack item : contents) {
            if (item == null || !item.hasItemMeta()) continue;
            ItemMeta meta = item.getItemMeta();
            boolean touched = false;
            // Only text containing '%' is passed to PlaceholderAPI and then colour-translated.
            if (meta.hasDisplayName() && meta.getDisplayName().indexOf('%') >= 0) {
                meta.setDisplayName(Text.chat(PapiText.apply(viewer, meta.getDisplayName())));
                touched = true;
            }
            List<String> lore = meta.getLore();
            if (lore != null) {
                // Builds a new list that keeps line order and null lines, replacing only lines
                // with '%'.
                List<String> out = new ArrayList<>(lore.size());
                boolean changed = false;
                for (String line : lore) {
                    if (line != null && line.indexOf('%') >= 0) {
                        out.add(Text.chat(PapiText.apply(viewer, line)));
                        changed = true;
                    } else {
                        out.add(line);
                    }
                }
                if (changed) { meta.setLore(out); touched = true; }
            }
            // Meta is written back only when the name or the lore changed.
            if (touched) item.setItemMeta(meta);
        }
    }
}
