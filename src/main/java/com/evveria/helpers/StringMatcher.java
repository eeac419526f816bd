package com.evveria.helpers;

/**
 * Helper to check whether a substring appears in a main string.
 */
public class StringMatcher {

    /**
     * Looks for the first occurrence of the first character of the substring
     * in the string and checks that the rest of the substring follows it.
     * 
     * @param string
     *            The main string.
     * @param substring
     *            The substring to be validated.
     * @return true if the whole substring was matched
     */
    public static boolean match(String string, String substring) {
        if (string == null || substring == null) {
            return false;
        }

        // Common elements will be found only if the length of substring is
        // less than or equal to the length of string
        if (substring.length() > string.length()) {
            return false;
        }

        // Only the first start of a match is tried: match("aab", "ab") is false, because the match
        // begun at index 0 breaks at the second 'a'.
        int subIndex = 0;
        int index = 0;
        // An empty substring is matched at once, without reading either string.
        while (index < string.length() && subIndex < substring.length()) {
            if (substring.charAt(subIndex) == string.charAt(index)) {
                index++;
                subIndex++;
            } else {
                // a started match that breaks off is not retried
                if (subIndex > 0) {
                    break;
                }
                index++;
            }
        }
        return subIndex == substring.length();
    }

}
