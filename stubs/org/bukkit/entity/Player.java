/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

/** A player who is online. */
public interface Player extends HumanEntity, OfflinePlayer {
    boolean performCommand(String command);
    boolean canSee(Player player);
    void playSound(Entity entity, Sound sound, float volume, float pitch);
}
