package net.beltaza.baltop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import net.beltaza.baltop.lib.platform.Scheduler;

import org.bukkit.Bukkit;

/**
 * The ranked leaderboard.
 *
 * A rebuild reads the balance of every roster candidate - either on a worker thread or in
 * time-budgeted main-thread slices - ranks the rows and publishes an immutable board with a
 * single volatile write. Readers only ever look at the published board.
 *
 * Only one rebuild runs at a time; a trigger that arrives while one is running is dropped
 * and counted. After {@link #stop()} no running scan publishes anymore.
 *
 * Equal balances share a rank (competition ranking).
 */
public final class BaltopBoard {

    /** One ranked entry, display string precomputed. */
    public record Row(UUID id, String name, double balance, String display) {}

    /**
     * A position answer.
     *
     * @param rank    1-based, competition ranking
     * @param balance the id's balance as of the last rebuild
     * @param display the formatted balance
     */
    public record Standing(int rank, double balance, String display) {}

    /** The published result, swapped in with a single volatile write. */
    public record Board(List<Row> top, Map<UUID, Standing> standings, int accounts, double total, long builtAt) {

        /**
         * builtAt 0 marks "never built". ready() and age() treat it that way, so a real board must
         * never carry 0.
         */
        static final Board EMPTY = new Board(List.of(), Map.of(), 0, 0d, 0L);

        /**
         * With zero accounts this returns 0 instead of NaN.
         */
        double average() { return accounts == 0 ? 0d : total / accounts; }
    }


    private final BaltopPlugin plugin;
    private final BaltopRoster roster;

    /**
     * Readers on any thread see the latest published board without locking. The Board is replaced
     * whole, never mutated.
     */
    private volatile Board current = Board.EMPTY;

    /**
     * Every path that ends a rebuild must reset this flag. Otherwise every later trigger is
     * dropped as an overlap.
     */
    private final AtomicBoolean building = new AtomicBoolean();
    private volatile boolean stopping;
    private Scheduler.Task timer;
    /** The reschedule hop of a sliced scan - tracked so {@link #stop()} really stops everything. */
    private Scheduler.Task pendingSlice;
    private Scheduler.Task retryTask;
    /**
     * Counts retries toward the cap of 12 in retryLater(). Only start() resets it.
     */
    private int startupRetries;

    // ---- config values, read into plain fields ------------------------------------------
    /** How many ranked entries to keep. */
    private volatile int size = 100;
    /** Minimum balance for an entry to appear in the top list (0 = no floor). */
    private volatile double minimumBalance;
    /** When not 0: ids last seen before this instant are left out of the scan. */
    private volatile long notSeenBefore;
    /** Names never ranked. */
    private volatile Set<String> hiddenNames = Set.of();
    /** Do the balance reads run on a worker thread? */
    private volatile boolean offMainThread = true;
    /** Max balance reads per slice. */
    private volatile int sliceSize = 250;
    /**
     * Sleep between worker-thread slices; 0 means no pause.
     */
    private volatile long slicePauseMillis = 20;
    /**
     * Main-thread slice time budget; default 5 ms.
     */
    private volatile long sliceBudgetNanos = TimeUnit.MILLISECONDS.toNanos(5);
    /** Display formatting, rebuilt with the settings. */
    private volatile Money money = Money.from(null);

    // ---- rebuild diagnostics (read by /skbaltop status) ---------------------------------
    /** Triggers dropped because a rebuild was already running. */
    private volatile int overlapsSkipped;
    /** How long the last rebuild took, end to end. */
    private volatile long lastDurationMillis;

    public BaltopBoard(BaltopPlugin plugin, BaltopRoster roster) {
        this.plugin = plugin;
        this.roster = roster;
    }


    public void applySettings(int size, double minimumBalance, int notSeenDays, Set<String> hiddenNames,
                       Money money, boolean offMainThread, int sliceSize, long slicePauseMillis, long sliceBudgetMillis) {
        // Values are clamped here, so the scan never runs with a zero slice size, negative pause
        // or zero budget.
        this.size             = Math.max(1, size);
        this.minimumBalance   = minimumBalance;
        // The cutoff is fixed when settings are applied, not per scan. Example: 30 days means ids
        // last seen more than 30×86,400,000 ms before this call are skipped until settings are
        // applied again.
        this.notSeenBefore    = notSeenDays <= 0 ? 0 : System.currentTimeMillis() - TimeUnit.DAYS.toMillis(notSeenDays);
        this.hiddenNames      = hiddenNames;
        this.money            = money;
        this.offMainThread    = offMainThread;
        this.sliceSize        = Math.max(1, sliceSize);
        this.slicePauseMillis = Math.max(0, slicePauseMillis);
        this.sliceBudgetNanos = TimeUnit.MILLISECONDS.toNanos(Math.max(1, sliceBudgetMillis));
    }


    /** Starts the rebuild timer: one immediate build, then one per interval. */
    public void start(int intervalSeconds) {
        // Cancels any earlier timer so repeated starts never stack timers. The next line then
        // clears the stopping flag that stop() just set.
        stop();
        stopping = false;
        startupRetries = 0;
        // 20 ticks per second: 300 s gives 6000 ticks, and 5 s is raised to 200 ticks.
        long periodTicks = Math.max(200, intervalSeconds * 20L);          // at least 10 seconds
        trigger();                                                        // first board right away
        timer = Scheduler.timer(plugin, this::trigger, periodTicks, periodTicks);
    }

    /** Cancels the timer and silences every in-flight completion. */
    public void stop() {
        stopping = true;
        if (timer != null)        { timer.cancel(); timer = null; }
        // A cancelled hop never runs, so the flag its chain holds is released here.
        if (pendingSlice != null) { pendingSlice.cancel(); pendingSlice = null; building.set(false); }
        if (retryTask != null)    { retryTask.cancel(); retryTask = null; }
    }


    /** Starts one rebuild - or counts it dropped. */
    public void trigger() {
        if (stopping) return;
        // Scanning with no economy would replace a good board with "0 accounts".
        if (!plugin.economyReady()) { retryLater(); return; }

        // compareAndSet lets exactly one caller win when the timer, a retry and the admin command
        // all fire together.
        if (!building.compareAndSet(false, true)) {
            overlapsSkipped++;                             // newcomer yields - see class header
            return;
        }

        if (offMainThread) Scheduler.async(plugin, this::scanOffThread);
        else               step(null);                     // begins a main-thread slice chain
    }

    /**
     * The economy was not ready when the rebuild was due - for example because the economy
     * plugin loads after this one. Retries a fixed number of times a few seconds apart, then
     * leaves it to the next interval.
     */
    private void retryLater() {
        // At most 12 retries 100 ticks apart, about a minute. Once used up, later triggers without
        // an economy stop retrying until start() runs again.
        if (ready() || startupRetries >= 12) return;           // built meanwhile, or patience is out
        startupRetries++;
        retryTask = Scheduler.later(plugin, this::trigger, 100);   // 5 seconds
    }

    /** Whether at least one rebuild finished. */
    public boolean ready() { return current.builtAt() != 0; }

    /** Whether a rebuild is running right now. */
    public boolean rebuilding() { return building.get(); }

    private void scanOffThread() {
        try {
            Run run = newRun();                            // roster snapshot inside the try: if it throws,
            long pause = slicePauseMillis;                 // the finally still releases the flag
            // No time budget off the main thread: only sliceSize ends a slice. stopping is checked
            // between slices, so stop() ends the scan within one slice.
            while (!stopping && !slice(run, sliceSize, Long.MAX_VALUE)) {
                if (pause > 0) Thread.sleep(pause);        // ease Vault under giant rosters
            }
            // A scan interrupted by stop() gathers rows but never publishes them.
            if (!stopping) publish(run);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();            // flag still reset by the finally
        } catch (RuntimeException e) {
            // A provider that throws mid-scan must not kill its thread silently.
            plugin.getLogger().log(Level.WARNING, "The leaderboard could not be rebuilt - the previous one "
                    + "stays up", e);
        } finally {
            building.set(false);
        }
    }

    /**
     * One main-thread slice of the scan. Fetches up to `sliceSize` balances within the time
     * budget, then hands the rest to the scheduler as a fresh task one tick later, so the
     * main thread keeps breathing between slices.
     */
    private void step(Run run) {
        // This hop is running, so stop() has nothing left to cancel until the next one is scheduled.
        pendingSlice = null;
        // The main-thread chain has no finally, so each exit here must release the flag itself.
        if (stopping) { building.set(false); return; }

        // Only the first slice takes the roster snapshot; later slices reuse the same Run.
        Run r = run == null ? newRun() : run;
        boolean done;
        try {
            done = slice(r, sliceSize, sliceBudgetNanos);
        } catch (RuntimeException e) {                     // same warning as the async scan
            plugin.getLogger().log(Level.WARNING, "The leaderboard could not be rebuilt - the previous one "
                    + "stays up", e);
            building.set(false);
            return;
        }

        if (done) { publish(r); building.set(false); return; }
        // Overwritten every slice, so stop() always cancels the most recent hop.
        pendingSlice = Scheduler.later(plugin, () -> step(r), 1L);   // reschedule - slices one tick apart
    }

    /** The in-progress scan, carried through the slices. */
    private static final class Run {
        final List<BaltopRoster.Entry> candidates;
        final List<Row> rows;
        final Money.Fmt format;
        final long startedAt = System.currentTimeMillis();
        /**
         * Index of the next candidate; it persists across slices.
         */
        int cursor;

        Run(List<BaltopRoster.Entry> candidates, Money.Fmt format) {
            this.candidates = candidates;
            this.rows       = new ArrayList<>(candidates.size());
            this.format     = format;
        }
    }

    private Run newRun() {
        // Candidates and formatter are fixed when the run starts. Settings changed mid-scan take
        // effect on the next rebuild.
        return new Run(roster.snapshot(notSeenBefore, hiddenNames), money.formatter());
    }

    /**
     * Fetches balances until the candidates are exhausted (true) or the slice is used up
     * (false - call again with the same run). A slice ends after `maxEntries` reads or once
     * the time budget is exceeded; the clock is only consulted every 32 entries.
     */
    private boolean slice(Run run, int maxEntries, long budgetNanos) {
        long started = System.nanoTime();
        int done = 0;
        while (run.cursor < run.candidates.size() && done < maxEntries) {
            BaltopRoster.Entry e = run.candidates.get(run.cursor++);
            double balance = plugin.balance(Bukkit.getOfflinePlayer(e.id()));
            run.rows.add(new Row(e.id(), e.name(), balance, run.format.apply(balance)));
            done++;
            // The clock is read only on every 32nd read, so a slice can overrun its budget by up
            // to 31 balance reads.
            if ((done & 31) == 0 && System.nanoTime() - started > budgetNanos) break;
        }
        return run.cursor >= run.candidates.size();
    }

    /** Builds the board from the gathered rows and swaps it in. */
    private void publish(Run run) {
        // The board becomes visible to readers with this single write. The duration is recorded
        // right after.
        current = buildBoard(run.rows);
        lastDurationMillis = System.currentTimeMillis() - run.startedAt;
    }

    /**
     * Ranks the gathered rows into an immutable board, ordered by balance, highest first.
     * Equal balances share one competition rank.
     */
    Board buildBoard(List<Row> rows) {
        // Ties keep the input's order: List.sort is stable.
        rows.sort(Comparator.comparingDouble(Row::balance).reversed());

        Map<UUID, Standing> standings = new HashMap<>(Math.max(16, rows.size() * 2));
        List<Row> top = new ArrayList<>(Math.min(size, rows.size()));
        double total = 0d;
        int rank = 0;
        // NaN equals nothing, so the first row always gets rank 1. Example: balances 50, 50, 20
        // rank as 1, 1, 3.
        double lastBalance = Double.NaN;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.balance() != lastBalance) { rank = i + 1; lastBalance = row.balance(); }    // competition ranking
            standings.put(row.id(), new Standing(rank, row.balance(), row.display()));
            total += row.balance();
            // Rows below the floor still get a standing and count toward accounts and total.
            if (top.size() < size && row.balance() >= minimumBalance) top.add(row);             // floor only limits the top list
        }
        // The copies make the published board immutable. accounts is every scanned row, not just
        // the top list.
        return new Board(List.copyOf(top), Map.copyOf(standings), rows.size(), total, System.currentTimeMillis());
    }


    // ----------------------------------------------------------------- readers

    public List<Row> top() { return current.top(); }

    /** The standing of an id, or null when it is not ranked. */
    public Standing standing(UUID id) { return id == null ? null : current.standings().get(id); }

    /**
     * 0 means not ranked; real ranks start at 1.
     */
    public int rank(UUID id) { Standing s = standing(id); return s == null ? 0 : s.rank(); }

    public double balance(UUID id) { Standing s = standing(id); return s == null ? 0d : s.balance(); }

    public int accounts() { return current.accounts(); }

    public double total() { return current.total(); }

    public double average() { return current.average(); }

    /** Millis since the last publish, or -1 when nothing was ever built. */
    public long age() {
        long at = current.builtAt();
        return at == 0 ? -1L : System.currentTimeMillis() - at;
    }

    /** Triggers that yielded to a running rebuild - `/skbaltop status` shows it. */
    public int overlapsSkipped() { return overlapsSkipped; }

    /** Wall-clock length of the last rebuild, or 0 when nothing was built yet. */
    public long lastDurationMillis() { return lastDurationMillis; }
}
