/* Stand-in for the Paper API: Folia's schedulers, declared only as far as SKBaltop's Folia branch calls them. */
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

/** Folia's scheduler for work off every region thread. */
public interface AsyncScheduler {
    ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task);
}
