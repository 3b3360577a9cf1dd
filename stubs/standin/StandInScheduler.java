/* Stand-in server: the Bukkit scheduler. Main-thread tasks run in tick(), 20 a second at the console; async ones on worker threads. */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

final class StandInScheduler implements BukkitScheduler {

    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable run;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable run, long due, long period) {
            this.plugin = plugin;
            this.run = run;
            this.due = due;
            this.period = period;
        }

        @Override public void cancel() { cancelled = true; }

        void runSafely() {
            if (cancelled) return;
            try {
                run.run();
            } catch (Throwable e) {
                server.log(Level.WARNING, "[" + plugin.getName() + "] A task generated an exception", e);
            }
        }
    }

    private final StandInServer server;
    private final List<Task> pending = new ArrayList<>();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Worker");
        t.setDaemon(true);
        return t;
    });
    private long now;

    StandInScheduler(StandInServer server) { this.server = server; }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        synchronized (pending) {
            // As on a real server, a delay under one tick waits for the next tick.
            Task t = new Task(plugin, task, now + Math.max(1, delay), Math.max(0, period));
            pending.add(t);
            return t;
        }
    }

    @Override public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(plugin, task, 0, 0);
        // Starts at once here; Bukkit queues an async task and hands it to a worker at the next
        // tick.
        workers.execute(t::runSafely);
        return t;
    }

    long currentTick() {
        synchronized (pending) { return now; }
    }

    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (pending) {
            now++;
            for (Iterator<Task> it = pending.iterator(); it.hasNext();) {
                Task t = it.next();
                if (t.cancelled) it.remove();
                else if (t.due <= now) {
                    due.add(t);
                    if (t.period > 0) t.due = now + t.period; else it.remove();
                }
            }
        }
        for (Task t : due) t.runSafely();
    }

    void cancelTasks(Plugin plugin) {
        // Only main-thread tasks are kept in the list, so async ones are not cancelled here;
        // Bukkit's cancelTasks reaches those too.
        synchronized (pending) { pending.forEach(t -> { if (t.plugin == plugin) t.cancel(); }); }
    }

    void shutdown() {
        workers.shutdown();
        try {
            workers.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
