/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    void cancel();
}
