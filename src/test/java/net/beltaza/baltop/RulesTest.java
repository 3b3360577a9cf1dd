package net.beltaza.baltop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.beltaza.baltop.BaltopBoard.Board;
import net.beltaza.baltop.BaltopBoard.Row;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on. */
class RulesTest extends ServerTest {

    private static Row row(String name, double balance) {
        // nameUUIDFromBytes makes the id depend only on the name. A row therefore keeps the same
        // id across calls, and a lookup in standings by r.id() finds it.
        return new Row(UUID.nameUUIDFromBytes(name.getBytes()), name, balance, "");
    }

    private static Set<String> names(Collection<BaltopRoster.Entry> entries) {
        return entries.stream().map(BaltopRoster.Entry::name).collect(Collectors.toSet());
    }

    private Money money(String yaml) throws Exception {
        // The YAML goes through a real file and YamlConfiguration, so Money.from receives a parsed
        // section with quoting and nesting read as YAML reads them.
        Path file = dir.resolve("money.yml");
        Files.writeString(file, yaml);
        YamlConfiguration c = new YamlConfiguration();
        c.load(file.toFile());
        return Money.from(c);
    }

    @Test
    void buildBoardSharesRanksOnTiesAndCapsTheTopListAboveTheFloor() throws Exception {
        start();
        BaltopBoard board = plugin.board();
        // The list is a mutable ArrayList rather than List.of. The rank check below reads ranks in
        // the list's order after buildBoard, and 1, 1, 3, 4 only matches the order a, b, c, d, so
        // the list must end up sorted by balance.
        List<Row> rows = new ArrayList<>(List.of(row("d", 5), row("c", 20), row("a", 50), row("b", 50)));
        // Only the first argument differs between this call and the second applySettings below, so
        // any change in top comes from that argument alone.
        board.applySettings(2, 10, 0, Set.of(), Money.from(null), true, 250, 20, 5);
        Board capped = board.buildBoard(rows);
        assertEquals(List.of("a", "b"), capped.top().stream().map(Row::name).toList());
        // a and b tie at 50 and share rank 1. c then gets rank 3, not 2, because a tie uses up as
        // many places as it has rows, and d gets rank 4.
        assertEquals(List.of(1, 1, 3, 4), rows.stream().map(r -> capped.standings().get(r.id()).rank()).toList());
        assertEquals(4, capped.accounts());
        // 125 is 50 + 50 + 20 + 5. All four rows count toward accounts and total, even though top
        // holds only two.
        assertEquals(125d, capped.total());
        board.applySettings(10, 10, 0, Set.of(), Money.from(null), true, 250, 20, 5);
        // Raising the first argument from 2 to 10 lifts the cap past the four rows, yet top still
        // holds three. The test's name ties the missing row to a floor.
        assertEquals(3, board.buildBoard(rows).top().size());
    }

    @Test
    void rosterSkipsUnreadableRowsAndSnapshotLeavesOutHiddenExcludedAndUnseen() throws Exception {
        Path data = Files.createDirectories(dir.resolve("plugins/SKBaltop/data"));
        // The file has three rows: Old has a quoted seen of 1000, the second is keyed not-a-uuid,
        // and NoTime's seen is not a number. The first snapshot below still lists NoTime.
        Files.writeString(data.resolve("baltop-roster.yml"), UUID.randomUUID() + ": {name: Old, seen: '1000'}\n"
                + "not-a-uuid: {name: Bad}\n" + UUID.randomUUID() + ": {name: NoTime, seen: soon}\n");
        // The file is empty, so only its existence can make a difference when the plug-in enables.
        Files.writeString(data.resolve("import.done"), "");
        start();
        assertTrue(server.output.contains("[INFO] [SKBaltop] Known accounts: 2 (2 unreadable and skipped)."));
        BaltopRoster roster = plugin.roster();
        // The true passed for Hidden is what keeps it out of even the widest snapshot below.
        roster.remember(UUID.randomUUID(), "Hidden", true);
        roster.remember(UUID.randomUUID(), "Excluded", false);
        roster.remember(UUID.randomUUID(), "Fresh", false);
        assertEquals(Set.of("Old", "NoTime", "Excluded", "Fresh"), names(roster.snapshot(0, Set.of())));
        // Old was seen at 1000 ms and NoTime has no usable time, so both fall before the
        // one-minute cutoff. Excluded is dropped although the list entry is padded and upper case,
        // so lowerCase must trim and lower-case it and the match must ignore the name's case. The
        // empty entry excludes nobody.
        assertEquals(Set.of("Fresh"), names(roster.snapshot(System.currentTimeMillis() - 60_000,
                BaltopRoster.lowerCase(List.of(" EXCLUDED ", "")))));
    }

    @Test
    void moneyFormatsShortAndExactWithUnitsSignsAndSeparators() throws Exception {
        Money defaults = Money.from(null);
        // The defaults put the sign after the prefix. 1e15 is a thousand of the largest unit, T,
        // so it prints as "1,000" with a grouping separator instead of moving to a bigger unit.
        assertEquals(List.of("$999", "$1.5K", "$-2.5M", "$1,000T"),
                Stream.of(999d, 1500d, -2_500_000d, 1e15).map(defaults::format).toList());
        Money exact = money("style: exact\npattern: '#,##0.00'\nseparators: {thousands: '.', decimal: ','}\nprefix: ''\nsuffix: ' coins'");
        // The pattern's two decimals round .891 to ,89. The configured separators swap the usual
        // ones, so thousands print with dots and decimals with a comma.
        assertEquals("1.234.567,89 coins", exact.format(1_234_567.891));
        // An empty units list turns off the short form, so 1500 prints as a grouped whole number
        // instead of 1.5K.
        assertEquals("$1,500", money("units: []").format(1500));
        // raw drops a trailing .0 from whole numbers and keeps the fraction of any other amount.
        assertEquals(List.of("12", "12.5"), List.of(Money.raw(12), Money.raw(12.5)));
    }

    @Test
    void ageTextShowsOneUnitBelowAnHourThenTwo() {
        BaltopPlugin p = new BaltopPlugin();
        // 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second, and only the two largest units
        // are kept. 2,700,000 ms is 45 minutes, which is below an hour, so it prints as one unit.
        // -1 means never.
        assertEquals(List.of("never", "45s", "45m", "1h 30m", "1d 1h"),
                Stream.of(-1L, 45_000L, 2_700_000L, 5_400_000L, 90_061_000L).map(p::ageText).toList());
    }
}
