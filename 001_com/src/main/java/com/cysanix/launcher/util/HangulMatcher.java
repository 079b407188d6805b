/*
 * Finds a pattern inside a text where each pattern character must equal the text character, or,
 * when it is an INITIAL_CONSONANTS entry and the text character lies in 0xac00..0xd7a3, must equal
 * the entry picked from that character's offset. matchString and matchStringReturnIndex run the
 * same left-to-right window scan, one returning a boolean and the other the first matching start.
 * matchStringIgnoreCase strips spaces and adds a lowercase substring fallback.
 */
package com.cysanix.launcher.util;

import java.util.Locale;

public class HangulMatcher {

    private static final char[] INITIAL_CONSONANTS = {0x3131, 0x3132, 0x3134, 0x3137,
            0x3138, 0x3139, 0x3141, 0x3142, 0x3143, 0x3145, 0x3146,
            0x3147, 0x3148, 0x3149, 0x314a, 0x314b, 0x314c, 0x314d,
            0x314e};

    private static boolean isInitialConsonant(char c) {
        for (char item : INITIAL_CONSONANTS) {
            if (item == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * The offset from 0xac00 divided by 588 (28 * 21) picks the entry, so 0xac00 + 600 gives index
     * 1. The top input 0xd7a3 gives 11171 / 588 = 18, the last of the 19 entries, so only
     * characters accepted by isHangulSyllable should be passed in.
     */
    private static char getChoseong(char c) {
        int index = (c - 0xac00) / (28 * 21);
        return INITIAL_CONSONANTS[index];
    }

    private static boolean isHangulSyllable(char c) {
        return 0xac00 <= c && c <= 0xd7a3;
    }

    public static boolean matchString(String g, String t) {
        int len = g.length() - t.length();
        int tlen = t.length();
        // A t longer than g skips the scan and returns false, while an empty t matches at start 0.
        if (len >= 0) {
            outer: for (int i = 0; i <= len; i++) {
                for (int j = 0; j < tlen; j++) {
                    // A table entry in t that faces any other character in g falls through to the
                    // exact comparison below.
                    if (isInitialConsonant(t.charAt(j))
                            && isHangulSyllable(g.charAt(i + j))) {
                        if (getChoseong(g.charAt(i + j)) != t.charAt(j)) {
                            continue outer;
                        }
                    } else {
                        if (g.charAt(i + j) != t.charAt(j)) {
                            continue outer;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same scan as matchString, so g = "ab" and t = "b" fails at start 0 and returns 1.
     */
    public static int matchStringReturnIndex(String g, String t) {
        int len = g.length() - t.length();
        int tlen = t.length();
        if (len >= 0) {
            outer: for (int i = 0; i <= len; i++) {
                for (int j = 0; j < tlen; j++) {
                    if (isInitialConsonant(t.charAt(j))
                            && isHangulSyllable(g.charAt(i + j))) {
                        if (getChoseong(g.charAt(i + j)) != t.charAt(j)) {
                            continue outer;
                        }
                    } else {
                        if (g.charAt(i + j) != t.charAt(j)) {
                            continue outer;
                        }
                    }
                }
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Matches ignoring spaces, either by initial consonants or as a
     * case-insensitive substring.
     */
    public static boolean matchStringIgnoreCase(String g, String t) {
        boolean match = false;
        
        if(g != null && t != null){
            g = g.trim();
            t = t.trim();

            g = g.replace(" ", "");
            t = t.replace(" ", "");

            // If either argument is null, the result is false. matchString is case-sensitive, so
            // "Ab" against "ab" passes only through the default-locale lowercase check.
            if (matchString(g, t) || g.toLowerCase(Locale.getDefault()).contains(t.toLowerCase(Locale.getDefault()))) {
                match = true;
            }
        }
        return match;
    }
}
