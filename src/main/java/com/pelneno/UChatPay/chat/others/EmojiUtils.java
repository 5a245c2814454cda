/*
 * emojiCount walks the text one code point at a time. joinNext folds a zero-width-joined sequence
 * into the emoji before it, and openFlag counts regional indicators in pairs. countOthers makes a
 * second pass that counts code points passing none of the emoji tests and not whitespace.
 * isOnlyEmoji needs at least one emoji and no others. Emoji are recognised by fixed code point
 * ranges, so some plain symbols, such as arrows, count as emoji.
 */
package com.pelneno.UChatPay.chat.others;

/**
 * Tells whether a message is made of emoji only, and how many emoji it shows. A sequence joined
 * by zero-width joiners, a skin-tone or variation modifier, a keycap and a pair of regional
 * indicators (a flag) each count as one emoji. Spaces are ignored.
 */
public class EmojiUtils {

    public static boolean isOnlyEmoji(String text) {
        // Empty or all-space text has no emoji, so it is never emoji-only.
        return text != null && emojiCount(text) > 0 && countOthers(text) == 0;
    }

    public static int emojiCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        boolean joinNext = false;
        boolean openFlag = false;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            // The joiner only marks that the next emoji continues the current one.
            if (cp == 0x200D) {
                joinNext = true;
            } else if (isModifier(cp)) {
                // belongs to the emoji before it
            } else if (isKeycapBase(text, cp, next)) {
                count++;
                joinNext = false;
            } else if (isRegionalIndicator(cp)) {
                // Four regional indicators in a row count as two flags, while a lone one still
                // counts as one.
                if (openFlag) {
                    openFlag = false;
                } else {
                    count++;
                    openFlag = true;
                }
                joinNext = false;
            } else if (isEmoji(cp)) {
                // Example: man, ZWJ, woman, ZWJ, girl counts as 1, because the woman and the girl
                // each follow a joiner.
                if (!joinNext) {
                    count++;
                }
                joinNext = false;
                openFlag = false;
            } else {
                joinNext = false;
                openFlag = false;
            }
            i = next;
        }
        return count;
    }

    private static int countOthers(String text) {
        int others = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            if (!(cp == 0x200D || isModifier(cp) || isRegionalIndicator(cp) || isEmoji(cp)
                    || isKeycapBase(text, cp, next) || Character.isWhitespace(cp))) {
                others++;
            }
            i = next;
        }
        return others;
    }

    private static boolean isModifier(int cp) {
        return cp == 0xFE0F || cp == 0xFE0E || cp == 0x20E3
                || (cp >= 0x1F3FB && cp <= 0x1F3FF)
                || (cp >= 0xE0020 && cp <= 0xE007F);
    }

    private static boolean isRegionalIndicator(int cp) {
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    // "1", "#" or "*" followed by an optional U+FE0F and the combining keycap U+20E3
    private static boolean isKeycapBase(String text, int cp, int next) {
        // A digit without a following 20E3 is not a keycap, so in countOthers "5" alone counts as
        // ordinary text.
        if (!((cp >= '0' && cp <= '9') || cp == '#' || cp == '*')) {
            return false;
        }
        // charAt is enough here because FE0F and 20E3 are each a single UTF-16 unit.
        if (next < text.length() && text.charAt(next) == '\uFE0F') {
            next++;
        }
        return next < text.length() && text.charAt(next) == '\u20E3';
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0x2190 && cp <= 0x21FF)
                || (cp >= 0x25A0 && cp <= 0x25FF)
                || (cp >= 0x2900 && cp <= 0x297F)
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049
                || cp == 0x2122 || cp == 0x2139 || cp == 0x24C2
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }
}
