package net.beltaza.baltop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInEconomy;
import standin.StandInPlaceholders;
import standin.StandInPlayer;
import standin.StandInServer;

/** Runs SKBaltop on the stand-in server in a fresh folder, loaded from its plugin.yml as a server loads it. */
abstract class ServerTest {

    /**
     * JUnit creates a new folder for each test, so files written in one test never reach another.
     * The plug-in's files sit under plugins/SKBaltop inside it.
     */
    @TempDir Path dir;
    StandInServer server;
    BaltopPlugin plugin;

    /** A server with Vault and PlaceholderAPI, and SKBaltop loaded but not enabled. */
    StandInServer server() throws Exception {
        server = new StandInServer(dir.toFile());
        server.load(new StandInEconomy(), "Vault");
        server.load(new StandInPlaceholders(), "PlaceholderAPI");
        server.loadPlugins();
        return server;
    }

    /** Enables the plug-ins and waits for the first board. */
    BaltopPlugin enable() {
        server.enablePlugins();
        plugin = (BaltopPlugin) server.getPlugin("SKBaltop");
        // Tests read plugin.board() right after start(), as RulesTest does, so they rely on this
        // wait having seen ready().
        until(() -> plugin.board().ready());
        return plugin;
    }

    BaltopPlugin start() throws Exception {
        server();
        return enable();
    }

    @AfterEach
    void stopServer() throws IOException {
        // server stays null in tests that never call server(), such as the ageText test, so
        // stopServer has nothing to stop.
        if (server != null) server.stop();
    }

    /** Ticks the main thread until done, for ten seconds at most. */
    void until(BooleanSupplier done) {
        // When the deadline passes, the assertTrue in the loop fails the test with "timed out"
        // instead of letting it hang.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // Each pass ticks the server once before checking again, so work queued for the main
            // thread runs while the test waits.
            server.tick();
            // The 1 ms sleep gives work on other threads time to move on. An interrupt is rethrown
            // unchecked so the test fails instead of silently ending the wait.
            try { Thread.sleep(1); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        }
    }

    StandInPlayer join(String name, double balance) {
        StandInPlayer p = server.join(name, null);
        p.balance = balance;
        return p;
    }

    /** /skbaltop rebuild from the console, then waits for it to end. */
    void rebuild() {
        // Waiting out any rebuild that is already running means the final wait covers the rebuild
        // this command starts.
        until(() -> !plugin.board().rebuilding());
        server.dispatch(server.console, "skbaltop rebuild");
        // until checks its condition before it ticks. Without this tick it could see rebuilding
        // still false and return before the command's rebuild began.
        server.tick();
        until(() -> !plugin.board().rebuilding());
    }

    /** Replaces text in one of the plug-in's files, first written from the jar's copy when missing. */
    void edit(String file, String from, String to) throws IOException {
        Path path = dir.resolve("plugins/SKBaltop/" + file);
        if (!Files.exists(path)) {
            Files.createDirectories(path.getParent());
            // When the jar holds no resource of that name, in is null and Files.copy throws, so a
            // mistyped file name fails at this point.
            try (InputStream in = getClass().getResourceAsStream("/" + file)) { Files.copy(in, path); }
        }
        String text = Files.readString(path);
        // The assertion fails with the expected text as its message if that text is not in the
        // file. An edit that matches nothing therefore stops the test instead of silently changing
        // nothing. replace then changes every occurrence, not only the first.
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    /**
     * Throws IndexOutOfBoundsException when the player has received no message yet. lastConsole
     * behaves the same way for the console.
     */
    static String last(StandInPlayer p) { return p.received.get(p.received.size() - 1); }

    String lastConsole() { return server.console.received.get(server.console.received.size() - 1); }

    /** The display name at a slot of the player's open menu, colour codes removed; null for an empty slot. */
    static String name(StandInPlayer p, int slot) {
        ItemStack item = p.getOpenInventory().getTopInventory().getItem(slot);
        // The pattern removes each § together with the character after it, which strips colour and
        // format codes such as §a.
        return item == null ? null : item.getItemMeta().getDisplayName().replaceAll("\u00a7.", "");
    }

    static String title(StandInPlayer p) { return p.getOpenInventory().getTitle(); }
}
