/*
 * Converts between emoji characters and their Java escape text. replaceEmojiForSend swaps each
 * emoji listed in emojiMap for the escape text of its UTF-16 units, and replaceWithEmoji turns
 * such escape text back into characters, so applying the second to the output of the first
 * restores the listed emoji. The map is filled once in the static block and only read after that.
 */
package com.stfalcon.cookorama.utils;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;

public class EmojiUtils {

    /**
     * Each key is an emoji as real characters, one or two UTF-16 units. Each value writes the same
     * units as escape text, six characters per unit (a backslash, the letter u and four hex
     * digits), so a two-unit emoji becomes twelve characters.
     */
    private static TreeMap<String, String> emojiMap = new TreeMap<>();

    static {
        emojiMap.put("\uD83D\uDE07", "\\uD83D\\uDE07");
        emojiMap.put("\uD83D\uDE0A", "\\uD83D\\uDE0A");
        emojiMap.put("\uD83D\uDE1E", "\\uD83D\\uDE1E");
        emojiMap.put("\uD83D\uDE09", "\\uD83D\\uDE09");
        emojiMap.put("\uD83D\uDE1D", "\\uD83D\\uDE1D");
        emojiMap.put("\uD83D\uDE0E", "\\uD83D\\uDE0E");
        emojiMap.put("\uD83D\uDE04", "\\uD83D\\uDE04");
        emojiMap.put("\uD83D\uDE33", "\\uD83D\\uDE33");
        emojiMap.put("\uD83D\uDE2E", "\\uD83D\\uDE2E");
        emojiMap.put("\uD83D\uDE18", "\\uD83D\\uDE18");
        emojiMap.put("\uD83D\uDE22", "\\uD83D\\uDE22");
        emojiMap.put("\uD83D\uDE2F", "\\uD83D\\uDE2F");
        emojiMap.put("\uD83D\uDC4A", "\\uD83D\\uDC4A");
        emojiMap.put("\uD83D\uDE27", "\\uD83D\\uDE27");
        emojiMap.put("\uD83D\uDE1C", "\\uD83D\\uDE1C");
        emojiMap.put("\uD83D\uDE0F", "\\uD83D\\uDE0F");
        emojiMap.put("\uD83D\uDE08", "\\uD83D\\uDE08");
        emojiMap.put("\uD83C\uDFB6", "\\uD83C\\uDFB6");
        emojiMap.put("\uD83D\uDE05", "\\uD83D\\uDE05");
        emojiMap.put("\uD83D\uDE37", "\\uD83D\\uDE37");
        emojiMap.put("\uD83D\uDE0C", "\\uD83D\\uDE0C");
        emojiMap.put("\uD83D\uDC4D", "\\uD83D\\uDC4D");
        emojiMap.put("\uD83D\uDC8B", "\\uD83D\\uDC8B");
        emojiMap.put("\uD83C\uDF39", "\\uD83C\\uDF39");
        emojiMap.put("\uD83C\uDF7B", "\\uD83C\\uDF7B");
        emojiMap.put("\uD83D\uDC93", "\\uD83D\\uDC93");
        emojiMap.put("\uD83D\uDCA3", "\\uD83D\\uDCA3");
        emojiMap.put("\uD83C\uDD98", "\\uD83C\\uDD98");
        emojiMap.put("\uD83D\uDE11", "\\uD83D\\uDE11");
        emojiMap.put("\uD83D\uDE35", "\\uD83D\\uDE35");
        emojiMap.put("\uD83D\uDC4C", "\\uD83D\\uDC4C");
        emojiMap.put("\u2B1B", "\\u2B1B");
        emojiMap.put("\uD83D\uDE1E", "\\uD83D\\uDE1E");
        emojiMap.put("\uD83D\uDC4F", "\\uD83D\\uDC4F"); // hands clap
        emojiMap.put("\uD83D\uDE02", "\\uD83D\\uDE02");
        emojiMap.put("\uD83D\uDE1F", "\\uD83D\\uDE1F");
        emojiMap.put("\uD83D\uDE45", "\\uD83D\\uDE45");
        emojiMap.put("\uD83D\uDE32", "\\uD83D\\uDE32");
        emojiMap.put("\u2753", "\\u2753");
        emojiMap.put("\uD83D\uDC83", "\\uD83D\\uDC83"); // woman disco
        emojiMap.put("\uD83D\uDE4C", "\\uD83D\\uDE4C"); // lift hands up
        emojiMap.put("\uD83D\uDE21", "\\uD83D\\uDE21"); // smail angers
        emojiMap.put("\uD83D\uDE25", "\\uD83D\\uDE25"); // smail upset
        emojiMap.put("\uD83D\uDC6B", "\\uD83D\\uDC6B"); // 2 people hold hands
        emojiMap.put("\uD83C\uDF78", "\\uD83C\\uDF78"); // cocktail
        emojiMap.put("\uD83D\uDE34", "\\uD83D\\uDE34"); // sleep
    }

    public static String replaceWithEmoji(String text) {
        // escapeJava doubles every backslash and escapes non-ASCII characters. Collapsing each
        // doubled backslash back to one turns incoming escape text into real escapes, which
        // unescapeJava then decodes into the emoji. Other backslash escapes in the text are
        // decoded as well, so a typed backslash followed by n becomes a newline.
        return StringEscapeUtils.unescapeJava(StringEscapeUtils.escapeJava(text).replace("\\\\", "\\"));
    }

    public static String replaceEmojiForSend(String text) {
        String result = text;
        // Each entry is applied to the result of the one before, in the map's sorted key order.
        // Every occurrence of a key is replaced, and text with no listed emoji comes back
        // unchanged.
        for (Map.Entry<String, String> stringStringEntry : emojiMap.entrySet()) {
            result = result.replace(stringStringEntry.getKey(), stringStringEntry.getValue());
        }
        return result;
    }
}
