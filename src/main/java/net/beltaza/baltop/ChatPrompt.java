/*
 * Captures a player's next chat line as the reply to a question. ask records a callback with a
 * deadline. onChat removes that record, cancels the line and passes its trimmed text, or null, to
 * the callback through Scheduler.global, and onQuit drops the record. Because records are removed
 * by player id, each question receives at most one line. The pending map and the two volatile
 * settings are shared between the main thread and the chat threads.
 */
package net.beltaza.baltop;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.beltaza.baltop.lib.platform.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

/**
 * Takes a player's next chat line as the answer to a question, keeping it out of the chat.
 */
public final class ChatPrompt implements Listener {

    /** One open question: who gets the answer, and until when (epoch millis). */
    private record Pending(Consumer<String> answer, long until) {}

    private final Plugin plugin;
    /** Chat arrives on its own threads, so the map is concurrent. */
    private final Map<UUID, Pending> pending = new ConcurrentHashMap<>();
    private volatile Set<String> cancelWords = Set.of();
    private volatile long timeoutMillis = 30_000L;

    public ChatPrompt(Plugin plugin) { this.plugin = plugin; }

    /** Words that cancel a prompt (ignoring case), and how long a prompt waits. */
    public void configure(List<String> cancelWords, int timeoutSeconds) {
        // Trimmed and lowercased like the hidden names, the form onChat compares against.
        this.cancelWords = BaltopRoster.lowerCase(cancelWords);
        // The long literal keeps the product from overflowing int. The new timeout only affects
        // asks made after this call, since each Pending stores its own deadline.
        this.timeoutMillis = timeoutSeconds * 1000L;
    }

    /**
     * The player's next chat line goes to answer, on the main thread; a cancel word or a blank line
     * gives null. A new question replaces an open one.
     */
    public void ask(Player player, Consumer<String> answer) {
        // Putting by player id drops any earlier callback, which is then never called.
        pending.put(player.getUniqueId(), new Pending(answer, System.currentTimeMillis() + timeoutMillis));
    }

    /** LOWEST, so the line is cancelled before other plugins see it. */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        // Removed before the deadline check, so a lapsed prompt is cleared too. With a timeout of
        // 0, a chat in any millisecond after the ask passes through to the chat.
        Pending p = pending.remove(event.getPlayer().getUniqueId());
        // A lapsed prompt leaves the line to the chat.
        if (p == null || System.currentTimeMillis() > p.until()) return;
        event.setCancelled(true);
        String line = event.getMessage().trim();
        // Example: "  Bob " becomes "Bob"; a blank line, or a cancel word in any case, becomes
        // null.
        String typed = line.isEmpty() || cancelWords.contains(line.toLowerCase(Locale.ROOT)) ? null : line;
        Scheduler.global(plugin, () -> p.answer().accept(typed));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) { pending.remove(event.getPlayer().getUniqueId()); }
}
