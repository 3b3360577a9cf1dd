/*
 * Text helpers for menu items and messages: apply swaps %key% placeholders for values, and chat
 * turns &-codes into section-sign codes. ItemSpec runs them in that order.
 */
package net.beltaza.baltop.lib.text;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Placeholder filling and colour codes for chat and item text.
 */
public final class Text {

    /** %key%: no blanks inside, so a lone "100%" is never the start of one. */
    private static final Pattern KEY = Pattern.compile("%([^%\\s]+)%");
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private Text() {}

    /** Fills each %key% found in values; other keys stay as written, for later passes. */
    public static String apply(String template, Map<String, String> values) {
        Matcher m = KEY.matcher(template);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = values.get(m.group(1));
            // quoteReplacement keeps $ and \ literal, so a value like "$2.5M" is not read as a
            // group reference. An unknown key is put back as its own %key% text.
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        return m.appendTail(out).toString();
    }

    /** Turns &amp; colour codes into the section-sign codes the client reads. */
    public static String chat(String text) {
        char[] c = text.toCharArray();
        // The loop stops one short of the end, so a trailing & has no code after it and stays as
        // it is.
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == '&' && CODES.indexOf(c[i + 1]) >= 0) {
                c[i] = '\u00a7';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }
}
