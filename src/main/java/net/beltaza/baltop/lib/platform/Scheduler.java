/*
 * Picks Folia or Bukkit scheduling once, when the class initialises. Every scheduled run comes
 * back as a Task whose cancel forwards to the underlying task handle, so callers cancel the same
 * way on both servers.
 */
package net.beltaza.baltop.lib.platform;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * One scheduling surface for Bukkit and Folia. On Folia every call goes through Paper's global
 * region or async scheduler, elsewhere through the Bukkit scheduler.
 */
public final class Scheduler {

    /** A scheduled task that can be cancelled. */
    public interface Task { void cancel(); }

    /**
     * Decided once by whether this class can be found; the answer never changes afterwards.
     */
    private static final boolean FOLIA = present("io.papermc.paper.threadedregions.RegionizedServer");

    private Scheduler() {}

    /**
     * Class.forName also initialises the class when it exists; only ClassNotFoundException counts
     * as absent.
     */
    private static boolean present(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Whether the server is Folia. */
    public static boolean folia() { return FOLIA; }

    /** Runs on the main thread after delayTicks, then every periodTicks. */
    public static Task timer(Plugin plugin, Runnable run, long delayTicks, long periodTicks) {
        // Folia refuses an initial delay below one tick.
        if (FOLIA) return folia(Bukkit.getGlobalRegionScheduler().runAtFixedRate(plugin, t -> run.run(), Math.max(1, delayTicks), periodTicks));
        // The method reference is bound to the BukkitTask scheduled here, so Task.cancel stops
        // that task.
        return Bukkit.getScheduler().runTaskTimer(plugin, run, delayTicks, periodTicks)::cancel;
    }

    /** Runs once on the main thread after delayTicks. */
    public static Task later(Plugin plugin, Runnable run, long delayTicks) {
        // On Folia a delay of 0 or less becomes 1 tick, as with the timer above.
        if (FOLIA) return folia(Bukkit.getGlobalRegionScheduler().runDelayed(plugin, t -> run.run(), Math.max(1, delayTicks)));
        return Bukkit.getScheduler().runTaskLater(plugin, run, delayTicks)::cancel;
    }

    /** Runs once on the main thread, next tick. */
    public static Task global(Plugin plugin, Runnable run) {
        if (FOLIA) return folia(Bukkit.getGlobalRegionScheduler().run(plugin, t -> run.run()));
        return Bukkit.getScheduler().runTask(plugin, run)::cancel;
    }

    /** Runs once on a worker thread. */
    public static Task async(Plugin plugin, Runnable run) {
        if (FOLIA) return folia(Bukkit.getAsyncScheduler().runNow(plugin, t -> run.run()));
        return Bukkit.getScheduler().runTaskAsynchronously(plugin, run)::cancel;
    }

    /**
     * Adapts Paper's ScheduledTask to Task through its cancel method.
     */
    private static Task folia(ScheduledTask task) { return task::cancel; }
}
