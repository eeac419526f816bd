package com.evveria.helpers;

import java.util.Comparator;

/**
 * Natural sort. Strings are split into runs of digits and non-digits, and digit runs compare
 * numerically, so "a9" sorts before "a10". If either argument is not a String, the result is 0.
 */
public class AlphanumComparator implements Comparator{
    private final  boolean isDigit(char ch)
    {
        // Only ASCII '0' to '9' count as digits. Other Unicode digits are treated as text.
        return ch >= 48 && ch <= 57;
    }

    /**
     * Returns the longest run of one kind, digit or non-digit, starting at marker. marker must be
     * below slength.
     */
    private final String getChunk(String s, int slength, int marker)
    {
        StringBuilder chunk = new StringBuilder();
        char c = s.charAt(marker);
        chunk.append(c);
        marker++;
        if (isDigit(c))
        {
            while (marker < slength)
            {
                c = s.charAt(marker);
                if (!isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        } else
        {
            while (marker < slength)
            {
                c = s.charAt(marker);
                if (isDigit(c))
                    break;
                chunk.append(c);
                marker++;
            }
        }
        return chunk.toString();
    }

    @Override
    public int compare(Object o1, Object o2)
    {
        if(!(o1 instanceof String) || !(o2 instanceof String))
        {
            return 0;
        }

        String s1 = (String)o1;
        String s2 = (String)o2;

        int thisMarker = 0;
        int thatMarker = 0;
        int s1Length = s1.length();
        int s2Length = s2.length();
        while (thisMarker < s1Length && thatMarker < s2Length)
        {
            String thisChunk = getChunk(s1, s1Length, thisMarker);
            String thatChunk = getChunk(s2, s2Length, thatMarker);
            int compareResult = 0;

            thisMarker += thisChunk.length();
            thatMarker += thatChunk.length();

            if (isDigit(thisChunk.charAt(0)) && isDigit(thatChunk.charAt(0))) {
                int thisChunkLength = thisChunk.length();
                // A longer digit run counts as the larger number without reading its digits.
                // Leading zeros therefore count too: "007" sorts after "10" because 3 digits beat
                // 2.
                compareResult = thisChunkLength-thatChunk.length();
                if (compareResult == 0)
                    for (int i = 0; i < thisChunkLength; i++) {
                        compareResult = thisChunk.charAt(i) - thatChunk.charAt(i);
                        if (compareResult != 0)
                            return compareResult;
                    }
            } else
                compareResult = thisChunk.compareTo(thatChunk);
            if (compareResult != 0)
                return compareResult;
        }

        // If all compared chunks match, the shorter string sorts first, so "a1" comes before
        // "a1b". Equal lengths give 0.
        return s1Length - s2Length;
    }
}
