/*
 * Runs each behaviour end to end on a server set up by ServerTest. Players join with balances,
 * commands and clicks are dispatched, and the tests read back inventory titles, item names, chat
 * lines and console output. Colours appear as the section-sign codes Text.chat produces, and
 * messages begin with the prefix from settings.yml. Steps that finish off the main thread, such as
 * a timed rebuild or the first import, are waited for with until rather than asserted at once.
 */
package net.beltaza.baltop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;

import standin.StandInEconomy;
import standin.StandInPlayer;
import standin.StandInServer;

/** One test a job of shared/JOBS.md, as players and admins run them on the stand-in server. */
class JobsTest extends ServerTest {

    /**
     * Thirty ranked players fill exactly two pages, so these are the only titles the paging tests
     * can meet.
     */
    private static final String PAGE_1 = "§8Balance top §7(1/2)", PAGE_2 = "§8Balance top §7(2/2)";

    /** 30 players join with 100 to 129: P29 is first, P00 last, on page 2 of 28 heads. */
    private StandInPlayer thirty() {
        List<StandInPlayer> joined = new ArrayList<>();
        // Player Pnn gets 100 + nn, so P01 holds 101 and ranks 29th of 30.
        for (int i = 0; i < 30; i++) joined.add(join(String.format("P%02d", i), 100 + i));
        rebuild();
        return joined.get(0);
    }

    @Test
    void startWritesTheFilesHooksVaultAndLogsReady() throws Exception {
        start();
        assertTrue(Files.exists(dir.resolve("plugins/SKBaltop/settings.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/SKBaltop/menu-baltop.yml")));
        assertTrue(plugin.economyReady());
        assertTrue(server.output.contains("[INFO] [SKBaltop] Known accounts: 0."));
        assertTrue(server.output.contains("[INFO] [SKBaltop] SKBaltop ready - 0 accounts on record, rebuild off the main thread."));
    }

    @Test
    void startWithoutVaultWarnsAndTheBoardRefusesWithMessageAndSound() throws Exception {
        // No economy is registered on this server; the plugin still enables and only warns.
        server = new StandInServer(dir.toFile());
        server.loadPlugins();
        server.enablePlugins();
        assertTrue(server.getPlugin("SKBaltop").isEnabled());
        assertTrue(server.output.stream().anyMatch(l -> l.startsWith("[WARNING] [SKBaltop] No Vault installed")));
        StandInPlayer steve = server.join("Steve", null);
        server.dispatch(steve, "baltop");
        // A played sound shows up in received as its own line, right after the message.
        assertEquals(List.of("§6[Baltop] §7§cNo economy is available - install Vault and an economy plugin.",
                "sound ENTITY_VILLAGER_NO"), steve.received);
    }

    @Test
    void brokenMenuFileFailsTheStartAndDisables() throws Exception {
        server();
        // The unclosed quote makes the menu file invalid YAML, which must fail the whole start and
        // leave the plugin disabled.
        edit("menu-baltop.yml", "layout:", "layout: [\"unclosed");
        server.enablePlugins();
        assertTrue(server.output.contains("[SEVERE] [SKBaltop] Startup failed - check plugins/SKBaltop/settings.yml"));
        assertFalse(server.getPlugin("SKBaltop").isEnabled());
    }

    @Test
    void rosterImportsOnceSavesJoinsAndRenamesAndReadsThemBack() throws Exception {
        // An account known only to the economy before the first enable is imported. One added
        // before the second enable is not, because import.done already exists.
        server().account("Old");
        enable();
        // The stamp is written after the import has put its accounts in the roster.
        until(() -> Files.exists(dir.resolve("plugins/SKBaltop/data/import.done")));
        assertNotNull(plugin.roster().findByName("Old"));
        StandInPlayer steve = server.join("Steve", null);
        server.quit(steve);
        // Rejoining under a new name with the same id must rename the roster entry, not add a
        // second one.
        server.join("Stephen", steve.getUniqueId());
        server.stop();

        server().account("Later");
        enable();
        assertTrue(server.output.contains("[INFO] [SKBaltop] Known accounts: 2."));
        assertEquals(steve.getUniqueId(), plugin.roster().findByName("stephen"));
        assertNull(plugin.roster().findByName("Steve"));
        assertNull(plugin.roster().findByName("Later"));
    }

    @Test
    void rebuildRanksBalancesSharingTiesAndLeavesOutHiddenAndLow() throws Exception {
        // The hidden list is written in lowercase, yet it hides the player whose name starts with
        // a capital.
        edit("settings.yml", "hidden-players: []", "hidden-players: [mallory]");
        edit("settings.yml", "minimum-balance: 0", "minimum-balance: 10");
        start();
        server.account("Eve").grants.put("skbaltop.hide", true);
        for (String n : new String[] {"Alice", "Bob"}) join(n, 500);
        join("Carol", 20);
        join("Dave", 5);
        join("Mallory", 900);
        join("Eve", 800);
        // No rebuild asked for: the board's timer runs the next one.
        BaltopBoard b = plugin.board();
        until(() -> b.accounts() == 4);
        assertEquals("Carol", b.top().get(2).name());
        assertEquals(3, b.top().size());
        // Ties share a rank and the next rank skips: 500, 500, 20, 5 rank 1, 1, 3, 4, and both
        // hidden players get 0. The balance of 5 is under minimum-balance 10, so it is ranked and
        // counted but left out of top(), which holds 3.
        assertEquals(List.of(1, 1, 3, 4, 0, 0), List.of("Alice", "Bob", "Carol", "Dave", "Mallory", "Eve").stream()
                .map(n -> b.rank(plugin.roster().findByName(n))).toList());
        assertEquals(4, b.accounts());
    }

    @Test
    void rebuildWaitsForAnEconomyThatEnablesLater() throws Exception {
        server = new StandInServer(dir.toFile());
        server.loadPlugins();
        server.load(new StandInEconomy(), "Vault");
        server.enablePlugins();
        plugin = (BaltopPlugin) server.getPlugin("SKBaltop");
        // The economy enables after the plugin, so the first /baltop finds no board yet; the rank
        // appears once the later economy is found.
        StandInPlayer steve = join("Steve", 10);
        server.dispatch(steve, "baltop");
        assertTrue(steve.received.get(0).endsWith("still being built, try again in a moment."));
        until(() -> plugin.board().rank(steve.getUniqueId()) == 1);
    }

    @Test
    void reloadDuringAMainThreadScanLeavesTheBoardWorking() throws Exception {
        // With the scan on the main thread and slice-size 1, the rebuild of three accounts is
        // still running after one tick. trigger therefore counts one skipped overlap, and a second
        // rebuild command is refused.
        edit("settings.yml", "off-main-thread: true", "off-main-thread: false");
        edit("settings.yml", "slice-size: 250", "slice-size: 1");
        start();
        StandInPlayer a = join("A", 10);
        join("B", 20);
        join("C", 30);
        server.dispatch(server.console, "skbaltop rebuild");
        server.tick();
        plugin.board().trigger();
        assertEquals(1, plugin.board().overlapsSkipped());
        server.dispatch(server.console, "skbaltop rebuild");
        assertEquals("§6[Baltop] §7A rebuild is already running.", lastConsole());
        // A reload in the middle of that scan must leave rebuilds working: a new balance of 100
        // puts A first, and another rebuild starts.
        server.dispatch(server.console, "skbaltop reload");
        a.balance = 100;
        until(() -> plugin.board().rank(a.getUniqueId()) == 1);
        server.dispatch(server.console, "skbaltop rebuild");
        assertTrue(lastConsole().endsWith("Rebuild started."));
    }

    @Test
    void baltopOpensTheBoardAtAPageOrAtAPlayer() throws Exception {
        start();
        StandInPlayer viewer = thirty();
        server.dispatch(viewer, "baltop");
        assertEquals(PAGE_1, title(viewer));
        assertEquals(List.of("#1 P29", "#2 P28"), List.of(name(viewer, 10), name(viewer, 11)));
        assertEquals("sound BLOCK_CHEST_OPEN", viewer.received.get(0));
        // Page 2 starts at rank 29, as 28 heads fit a page, so slot 10 shows P01.
        server.dispatch(viewer, "baltop 2");
        assertEquals("#29 P01", name(viewer, 10));
        // Out-of-range pages are clamped: 0 opens page 1, and 99 opens the last page, 2.
        server.dispatch(viewer, "baltop 0");
        assertEquals(PAGE_1, title(viewer));
        server.dispatch(viewer, "baltop 99");
        assertEquals(PAGE_2, title(viewer));
        server.dispatch(viewer, "baltop 1");
        // A name opens the page holding that player, ignoring case: p00 at rank 30 is on page 2.
        server.dispatch(viewer, "baltop p00");
        assertEquals(PAGE_2, title(viewer));
    }

    @Test
    void baltopRefusalsEachSendTheirMessage() throws Exception {
        start();
        join("Alice", 10);
        rebuild();
        // This player joins after the rebuild, so it is known but has no rank.
        StandInPlayer late = join("Late", 5);
        server.dispatch(server.console, "baltop");
        assertTrue(lastConsole().endsWith("Only players can open the leaderboard."));
        // Three refusals, each followed by the villager sound: an unknown name, a known name that
        // is not on the board, and skbaltop.use turned off.
        server.dispatch(late, "baltop Zed");
        server.dispatch(late, "baltop Late");
        late.grants.put("skbaltop.use", false);
        server.dispatch(late, "baltop");
        assertEquals(List.of("§6[Baltop] §7§cNobody called §fZed §cis known here.", "sound ENTITY_VILLAGER_NO",
                "§6[Baltop] §7§fLate §7is not on the leaderboard.", "sound ENTITY_VILLAGER_NO",
                "§6[Baltop] §7§cYou don't have permission to do that.", "sound ENTITY_VILLAGER_NO"), late.received);
        assertNull(late.getOpenInventory());
    }

    @Test
    void menuButtonsTurnPagesJumpRefreshCloseAndKeepTheirItems() throws Exception {
        start();
        StandInPlayer v = thirty();
        server.dispatch(v, "baltop");
        // On page 1, slot 46 is one of the buttons paging empties, so clicking it leaves the page
        // unchanged.
        assertNull(name(v, 46));
        server.click(v, 46);
        assertEquals(PAGE_1, title(v));
        // 53 turns to page 2, where it is emptied in turn because that is the last page; 45 goes
        // back.
        server.click(v, 53);
        assertEquals(PAGE_2, title(v));
        assertNull(name(v, 53));
        server.click(v, 45);
        assertEquals(PAGE_1, title(v));
        // 49 jumps to the viewer's page, 2. Its lore shows $1 to the next rank: P01's 101 minus
        // the viewer's 100.
        server.click(v, 49);
        assertEquals(PAGE_2, title(v));
        assertTrue(v.getOpenInventory().getTopInventory().getItem(49).getItemMeta().getLore().contains("§7To the next rank: §e$1"));
        // Clicking a head, #29 P01 in slot 10, sends that player's rank in chat.
        server.click(v, 10);
        assertTrue(last(v).contains("P01 §7is §6#29"));
        server.click(v, 4);
        assertNotNull(name(v, 4));
        // Two clicks on 50 in a row add only one received line.
        int heard = v.received.size();
        server.click(v, 50);
        server.click(v, 50);
        assertEquals(heard + 1, v.received.size());
        server.click(v, 51);
        assertNull(v.getOpenInventory());
        assertEquals("sound BLOCK_CHEST_CLOSE", last(v));
    }

    @Test
    void searchFiltersTheMenuByTheTypedNameAndClears() throws Exception {
        start();
        StandInPlayer alice = join("Alice", 10);
        join("Bob", 20);
        join("Bobby", 30);
        rebuild();
        server.dispatch(alice, "baltop");
        // 48 closes the menu and asks for a name in chat.
        server.click(alice, 48);
        assertNull(alice.getOpenInventory());
        assertTrue(last(alice).endsWith("to clear the search."));
        // ChatPrompt runs the answer on the next tick, hence tick. Both names matching bob remain,
        // ranked by balance, and the line never reaches public chat.
        server.chat(alice, "bob");
        server.tick();
        assertEquals(List.of("#1 Bobby", "#2 Bob"), List.of(name(alice, 10), name(alice, 11)));
        assertNull(name(alice, 12));
        assertFalse(server.output.contains("<Alice> bob"));
        // A cancel word in capitals and a blank line both reach the menu as null, which clears the
        // search; the searcher is back at #3 in slot 12.
        for (String clear : new String[] {"CANCEL", " "}) {
            server.click(alice, 48);
            server.chat(alice, clear);
            server.tick();
            assertEquals("§6[Baltop] §7Search cleared.", last(alice));
            assertEquals("#3 Alice", name(alice, 12));
        }
        // With a timeout of 0 the prompt lapses during the sleep, so the line is left to public
        // chat.
        plugin.prompt().configure(List.of(), 0);
        server.click(alice, 48);
        Thread.sleep(5);
        server.chat(alice, "bob");
        assertTrue(server.output.contains("<Alice> bob"));
    }

    @Test
    void adminCommandsNeedTheAdminPermissionReportAndReload() throws Exception {
        start();
        StandInPlayer steve = join("Steve", 10);
        server.dispatch(steve, "skbaltop status");
        assertTrue(steve.received.get(0).endsWith("You don't have permission to do that."));
        server.dispatch(server.console, "skbaltop");
        assertTrue(lastConsole().endsWith("Usage: /skbaltop <reload|rebuild|status>"));
        rebuild();
        assertTrue(lastConsole().endsWith("Rebuild started."));
        server.dispatch(server.console, "skbaltop status");
        // One joined player, rebuilt once, gives one account, known and ranked.
        assertTrue(lastConsole().contains("§f1 §7accounts, §f1 §7known, §f1 §7ranked;"), lastConsole());

        // reload picks up a new prefix, an empty rebuild-started message and enabled: false.
        edit("settings.yml", "prefix: \"&6[Baltop] &7\"", "prefix: \"&9[Top] \"");
        edit("settings.yml", "rebuild-started: \"&aRebuild started.\"", "rebuild-started: \"\"");
        edit("settings.yml", "enabled: true", "enabled: false");
        server.dispatch(server.console, "skbaltop reload");
        assertEquals("§9[Top] §aSettings and menu reloaded.", lastConsole());
        // The empty message sends nothing, so the last console line is still the reload reply.
        rebuild();
        assertTrue(lastConsole().endsWith("reloaded."));
        server.dispatch(steve, "baltop");
        // The item turned off leaves slot 48 empty.
        assertNull(name(steve, 48));
    }

    @Test
    void tabCompletionOffersSubcommandsToAdminsAndVisibleNames() throws Exception {
        start();
        StandInPlayer steve = join("Steve", 0);
        join("Stella", 0);
        join("Bob", 0);
        // Subcommands go only to senders with the admin permission; the console's "re" gives
        // reload and rebuild, in that order.
        assertEquals(List.of("reload", "rebuild"), server.tabComplete(server.console, "skbaltop re"));
        assertEquals(List.of(), server.tabComplete(steve, "skbaltop "));
        // Names match ignoring case; the result is compared as a set because the order of online
        // players is not fixed.
        assertEquals(Set.of("Steve", "Stella"), Set.copyOf(server.tabComplete(steve, "baltop st")));
    }

    @Test
    void placeholdersServeTheBoardAndFillMenuItems() throws Exception {
        edit("menu-baltop.yml", "name: \"&6%accounts% accounts\"", "name: \"&6%accounts% accounts, you #%skbaltop_rank%\"");
        start();
        StandInPlayer alice = join("Alice", 1500);
        join("Bob", 2_500_000);
        rebuild();
        // One player holds 1500 and the other 2,500,000. top_1 gives the full line, top_2_raw the
        // plain 1500, top_3_name --- for an empty place, rank gives 2, and percent gives 1500 /
        // 2,501,500 × 100 ≈ 0.06. total gives $2.5M. Place 0, an unknown suffix and a non-number
        // all stay as written.
        assertEquals("#1 Bob | $2.5M|1500|---|2|0.06|$2.5M|%skbaltop_top_0%|%skbaltop_top_1_bogus%|%skbaltop_top_x%",
                PlaceholderAPI.setPlaceholders(alice, "%skbaltop_top_1%|%skbaltop_top_2_raw%|%skbaltop_top_3_name%|"
                        + "%skbaltop_rank%|%skbaltop_percent%|%skbaltop_total%|%skbaltop_top_0%|%skbaltop_top_1_bogus%|%skbaltop_top_x%"));
        server.dispatch(alice, "baltop");
        // Both the menu's own %accounts% and the board's rank placeholder are filled in the item
        // name.
        assertEquals("2 accounts, you #2", name(alice, 4));
    }
}
