package net.beltaza.baltop;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Turns amounts into strings. The pattern, separators, prefix, suffix and
 * short-form units are configured once up front.
 *
 * <p>The formatter is not thread-safe; build one for a task and do not share it.
 * The configured pieces are immutable underneath, so a fresh formatter is cheap.
 */
public final class Money {

    private final boolean shortStyle;
    private final String pattern;
    private final String prefix;
    private final String suffix;
    /**
     * An empty list turns short style off: every amount is formatted exactly.
     */
    private final List<String> units;          // outermost last, e.g. [K, M, B, T]
    private final DecimalFormatSymbols symbols;

    private Money(boolean shortStyle, String pattern, String prefix, String suffix,
                  List<String> units, char group, char decimal) {
        this.shortStyle = shortStyle;
        this.pattern = pattern;
        this.prefix = prefix;
        this.suffix = suffix;
        // Copied so the list cannot change under formatters that are already built.
        this.units = List.copyOf(units);
        DecimalFormatSymbols s = DecimalFormatSymbols.getInstance(Locale.ROOT);
        s.setGroupingSeparator(group);
        s.setDecimalSeparator(decimal);
        this.symbols = s;
    }

    /** Build from a config section; a missing section gives the defaults. */
    public static Money from(ConfigurationSection cfg) {
        if (cfg == null) return new Money(true, "#,##0.##", "$", "", List.of("K", "M", "B", "T"), ',', '.');
        String style = cfg.getString("style", "short");
        return new Money(
                !"exact".equalsIgnoreCase(style),
                nz(cfg.getString("pattern", "#,##0.##"), "#,##0.##"),
                nz(cfg.getString("prefix", "$"), ""),
                nz(cfg.getString("suffix", ""), ""),
                // A section without units gives an empty list, so amounts are formatted exactly
                // even in short style.
                cfg.getStringList("units"),
                first(cfg.getString("separators.thousands", ","), ','),
                first(cfg.getString("separators.decimal", "."), '.'));
    }

    private static String nz(String v, String def) { return v == null ? def : v; }

    /**
     * Only the first character of a configured separator is used; empty or missing gives the
     * default.
     */
    private static char first(String s, char def) {
        return s == null || s.isEmpty() ? def : s.charAt(0);
    }

    /** A fresh formatter. Cheap; the config is shared and immutable. */
    public Fmt formatter() { return new Fmt(); }

    /** One-shot convenience for single values. Allocates — not for loops. */
    public String format(double balance) { return formatter().apply(balance); }

    /** Bare number, no prefix/suffix/grouping — for places that are read as data, not money. */
    public static String raw(double balance) {
        // Whole values print without ".0", so 12.0 gives "12" and 12.5 gives "12.5".
        return balance == Math.rint(balance) && !Double.isInfinite(balance)
                ? String.valueOf((long) balance)
                : String.valueOf(balance);
    }

    /** Per-task formatter. */
    public final class Fmt {

        /**
         * Each Fmt owns its DecimalFormat, which is not thread-safe.
         */
        private final DecimalFormat df = new DecimalFormat(pattern, symbols);

        public String apply(double balance) {
            return prefix + body(balance) + suffix;
        }

        private String body(double balance) {
            if (!shortStyle || units.isEmpty()) return df.format(balance);
            // The unit is picked from the magnitude, but the signed value is divided, so
            // -2,500,000 gives "-2.5M".
            double v = Math.abs(balance);
            // pick the largest unit not exceeding v: unit index i has magnitude 1000^(i+1)
            double mag = Math.pow(1000d, units.size());
            for (int i = units.size() - 1; i >= 0; i--) {
                if (v >= mag) {
                    return df.format(balance / mag) + units.get(i);
                }
                mag /= 1000d;
            }
            return df.format(balance);   // below the smallest unit: exact
        }
    }
}
