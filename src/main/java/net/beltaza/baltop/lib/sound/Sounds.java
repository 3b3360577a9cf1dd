/*
 * Reads a section of keyed sound entries into a map once and plays them at a player on request.
 * play on a key with no entry does nothing, so callers need not check first.
 */
package net.beltaza.baltop.lib.sound;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * The configured sounds by key, each a Bukkit sound name with volume and pitch.
 */
public final class Sounds {

    private record Entry(Sound sound, float volume, float pitch) {}

    private final Map<String, Entry> byKey = new HashMap<>();

    /** Reads every key of the section; a missing section, an empty name or an unknown one stays silent. */
    public Sounds(ConfigurationSection section) {
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection s = section.getConfigurationSection(key);
            // A key whose value is not a section gives null and is skipped, like a blank name.
            String name = s == null ? null : s.getString("sound", "");
            if (name == null || name.isBlank()) continue;
            try {
                // Trimmed and uppercased, so " entity_villager_no " becomes ENTITY_VILLAGER_NO.
                // Volume and pitch default to 1.
                Sound sound = Sound.valueOf(name.trim().toUpperCase(Locale.ROOT));
                byKey.put(key, new Entry(sound, (float) s.getDouble("volume", 1), (float) s.getDouble("pitch", 1)));
            } catch (IllegalArgumentException unknown) {
                // Left out: plays nothing.
            }
        }
    }

    /** Plays the key's sound at the player, if it has one. */
    public void play(Player player, String key) {
        Entry e = byKey.get(key);
        if (e != null) player.playSound(player, e.sound(), e.volume(), e.pitch());
    }
}
