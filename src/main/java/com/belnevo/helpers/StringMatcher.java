/*
 * Scans the main string once from the left for the search string. Null inputs, or a search string
 * longer than the main string, return false.
 */
package com.belnevo.helpers;

public class StringMatcher {

    public static boolean match(String mainSrting, String searchString){
        if(mainSrting == null || searchString == null) {
            return false;
        }

        if(searchString.length()> mainSrting.length()){
            return false;
        }

        int cntsearchlen=0;
        int cntposlen=0;
        // Characters are skipped until the first search character matches, and then each following
        // one must match too. For example, match("hello","ll") is true, but match("aab","ab") is
        // false because the second a breaks the match that was started.
        do {
            if(searchString.charAt(cntsearchlen) == mainSrting.charAt(cntposlen)){
                cntposlen++;
                cntsearchlen++;
            }else{
                // A started match broke off, so the search string is not matched
                if(cntsearchlen>0){
                    break;
                }
                cntposlen++;
            }
        } while (cntposlen < mainSrting.length() && cntsearchlen < searchString.length());
        // Running out of main string partway through leaves the count short. For example,
        // match("abc","cd") stops with 1 of 2 characters matched and returns false.
        return cntsearchlen == searchString.length();
    }
}
