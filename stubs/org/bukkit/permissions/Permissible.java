/* Stand-in for the Bukkit API (Spigot 1.20): only the members SKBaltop calls, under their real names. */
package org.bukkit.permissions;

/** Something that holds permissions. */
public interface Permissible {
    boolean hasPermission(String name);
}
