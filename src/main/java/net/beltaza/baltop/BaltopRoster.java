package net.beltaza.baltop;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.beltaza.baltop.lib.platform.Scheduler;
import net.beltaza.baltop.lib.storage.Storage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.Plugin;

/** Index of known accounts for the balance board, kept in memory and saved to storage. */
public final class BaltopRoster {

    /**
     * Namespace passed to storage for every row; rows are keyed by the uuid string within it.
     */
    private static final String NS = "baltop-roster";
    private static final String F_UUID = "uuid", F_NAME = "name", F_SEEN = "seen", F_HIDDEN = "hidden";

    private final Plugin plugin;
    private final Storage storage;

    /** One row on the board: who they are and when they were last seen. */
    public record Entry(UUID id, String name, long seen, boolean hidden) {}

    /**
     * Concurrent maps, because remember, the async import and readers can run on different
     * threads.
     */
    private final Map<UUID, Entry> byId = new ConcurrentHashMap<>();
    /**
     * Keys are lowercased with Locale.ROOT so lookups do not change with the server's default
     * locale.
     */
    private final Map<String, UUID> byName = new ConcurrentHashMap<>(); // lowercase name -> id
    /**
     * A single thread runs saves one at a time in submit order, so a later save of an account
     * lands after an earlier one.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> new Thread(r, "SKBaltop-Save"));

    /** True after a write failed; cleared by the next one that works. */
    private volatile boolean writeFailed;


    public BaltopRoster(Plugin plugin, Storage storage) {
        this.plugin = plugin;
        this.storage = storage;
    }

    // ── queries ───────────────────────────────────────────────────────────────

    /** Resolve a name to an id from the index; null if the name is unknown. */
    public UUID findByName(String name) {
        // Case-insensitive: "Steve" and "STEVE" resolve to the same id.
        return name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
    }

    /** Name or empty, never null. */
    public String nameOf(UUID id) {
        Entry e = id == null ? null : byId.get(id);
        return e == null ? "" : e.name();
    }

    /** How many accounts the player index knows about. */
    public int size() { return byId.size(); }

    /** True when the last write to disk failed — the on-disk index may be stale / incomplete. */
    public boolean writeFailed() { return writeFailed; }

    /** A snapshot of the board: everyone not hidden, not excluded, and seen at or after {@code since}
     *  (millis; 0 = the whole index). {@code excluded} is lowercase names. */
    public List<Entry> snapshot(long since, Set<String> excluded) {
        ArrayList<Entry> out = new ArrayList<>(byId.size());
        for (Entry e : byId.values()) {
            if (e.hidden()) continue;
            // Imported accounts carry seen 0, so any positive since hides them until they join
            // once.
            if (since > 0 && e.seen() < since) continue;
            // Names are compared lowercased with Locale.ROOT, so excluded must already be in that
            // form, as lowerCase returns.
            if (!excluded.isEmpty() && excluded.contains(e.name().toLowerCase(Locale.ROOT))) continue;
            out.add(e);
        }
        return out;
    }

    // ── updates ───────────────────────────────────────────────────────────────

    /** Record a sighting. The map is updated at once, the write goes to the background thread.
     *  Unchanged entries are written at most once every 12 hours. */
    public void remember(UUID id, String name, boolean hidden) {
        // Blank or missing input is dropped without touching either map.
        if (id == null || name == null || name.isEmpty()) return;
        long now = System.currentTimeMillis();
        Entry prev = byId.get(id);
        Entry next = new Entry(id, name, now, hidden);
        // Memory always takes the new time; only the disk copy is throttled.
        byId.put(id, next);
        // Keep a rename resolvable to whoever holds the name now.
        if (prev != null && !prev.name().equals(name)) byName.remove(prev.name().toLowerCase(Locale.ROOT), id);
        byName.put(name.toLowerCase(Locale.ROOT), id);

        // Same name, same visibility, written recently -> nothing new on the board.
        boolean worthWriting = prev == null
                || !prev.name().equals(name)
                || prev.hidden() != hidden
                || now - prev.seen() > TimeUnit.HOURS.toMillis(12);
        // Skipped writes leave the stored seen behind the in-memory one by up to 12 hours.
        if (worthWriting) queue(next);
    }

    private void queue(Entry e) {
        // The row is built on the calling thread from the immutable entry, so the background task
        // reads nothing that can change.
        LinkedHashMap<String, String> row = new LinkedHashMap<>();
        row.put(F_UUID, e.id().toString());
        row.put(F_NAME, e.name());
        row.put(F_SEEN, String.valueOf(e.seen()));
        // Hidden is stored only when true; load reads a missing field as false.
        if (e.hidden()) row.put(F_HIDDEN, "true");

        Runnable task = () -> {
            try {
                storage.write(NS, e.id().toString(), row);
                storage.flush();
                // Tracks the latest finished write, so one success clears an earlier failure.
                writeFailed = false;
            } catch (RuntimeException ex) {
                writeFailed = true;
                plugin.getLogger().log(Level.WARNING, "Could not save the player index", ex);
            }
        };
        try {
            writer.execute(task);
        } catch (RejectedExecutionException shuttingDown) {
            writeFailed = true;          // the writer is already shut down; just note it
        }
    }

    // ── load + one-time import ────────────────────────────────────────────────

    /** Read the index off disk, replacing what is in memory. Unreadable rows are counted and logged. */
    public void load() {
        // Everything in memory is replaced, including sightings not yet saved.
        byId.clear();
        byName.clear();
        int skipped = 0;
        for (Map.Entry<String, Map<String, String>> e : storage.readAll(NS).entrySet()) {
            Map<String, String> row = e.getValue();
            UUID id;
            try {
                // Rows without a uuid field fall back to their storage key.
                id = UUID.fromString(row.getOrDefault(F_UUID, e.getKey()).trim());
            } catch (IllegalArgumentException bad) {
                skipped++;
                continue;
            }
            String name = row.getOrDefault(F_NAME, "");
            long seen = 0L;
            // An unreadable time leaves seen at 0 and counts the row, but the account is still
            // loaded.
            try { seen = Long.parseLong(row.getOrDefault(F_SEEN, "0").trim()); } catch (NumberFormatException ignored) { skipped++; }
            Entry entry = new Entry(id, name, seen, Boolean.parseBoolean(row.getOrDefault(F_HIDDEN, "false")));
            byId.put(id, entry);
            // Nameless entries stay in byId but cannot be found by name.
            if (!name.isEmpty()) byName.put(name.toLowerCase(Locale.ROOT), id);
        }
        plugin.getLogger().info("Known accounts: " + byId.size()
                + (skipped > 0 ? " (" + skipped + " unreadable and skipped)" : "") + ".");
    }

    /** One-time import of everyone already on the server: uuid + name only, nothing else read.
     *  Guarded by a stamp file in the plugin's own folder. */
    void seedOnce() {
        File stamp = new File(plugin.getDataFolder(), "data/import.done");
        // Only the stamp's existence matters; its text is for whoever reads the file.
        if (stamp.exists()) return;

        // On Folia the offline players are not read; the board fills in as players join.
        if (Scheduler.folia()) {
            plugin.getLogger().info("Folia: existing accounts are not imported. The board fills up as players join.");
            // Written here too, so Folia servers do not retry at every start.
            writeStamp(stamp, 0);
            return;
        }

        Scheduler.async(plugin, () -> {
            int imported = 0, noName = 0;
            try {
                for (OfflinePlayer p : Bukkit.getOfflinePlayers()) {
                    UUID id = p.getUniqueId();
                    String name = p.getName();
                    if (name == null || name.isEmpty()) { noName++; continue; }
                    // This check needs the stored index already loaded; otherwise known accounts
                    // would be re-imported with seen 0.
                    if (byId.containsKey(id)) continue;       // already known
                    Entry entry = new Entry(id, name, 0L, false);   // last seen unknown
                    byId.put(id, entry);
                    byName.put(name.toLowerCase(Locale.ROOT), id);
                    queue(entry);
                    imported++;
                }
            } catch (RuntimeException ex) {
                // No stamp is written, so the next start tries the import again.
                plugin.getLogger().log(Level.WARNING,
                        "Could not read the existing accounts - the board will fill up as players join instead.", ex);
                return;
            }
            plugin.getLogger().info("Imported " + imported + " existing accounts"
                    + (noName > 0 ? " (" + noName + " had no known name and were skipped)" : "") + ".");
            // The stamp is written once all rows are queued, not once they are saved.
            writeStamp(stamp, imported);
        });
    }

    /** The import has run (or there was nothing to import): never again. */
    private void writeStamp(File stamp, int imported) {
        try {
            stamp.getParentFile().mkdirs();
            Files.writeString(stamp.toPath(),
                    "Imported " + imported + " accounts that already existed on this server.\n"
                            + "Only uuid and name were taken - no balance was read or written.\n"
                            + "Delete this file to import again.\n",
                    StandardCharsets.UTF_8);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not write data/import.done: " + e
                    + " - the import will run again on the next start.");
        }
    }

    /** Drain the writer and close storage. */
    public void shutdown() {
        writer.shutdown();
        try {
            // Saves still queued after 10 seconds are not waited for; storage is closed
            // regardless.
            if (!writer.awaitTermination(10, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Saving the player index did not finish within 10s.");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        try {
            storage.close();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.WARNING, "Could not close the storage", e);
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** Lowercase a configured name list once, skipping blanks. */
    static Set<String> lowerCase(List<String> names) {
        Set<String> out = new HashSet<>();
        // Names are trimmed and lowercased, the form snapshot compares against.
        for (String n : names) if (n != null && !n.isBlank()) out.add(n.trim().toLowerCase(Locale.ROOT));
        return out;
    }
}
