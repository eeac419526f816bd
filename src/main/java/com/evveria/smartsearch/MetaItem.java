/*
 * Default IMetaItem that returns empty strings and TYPE_POI, with factories that make anonymous
 * subclasses overriding only the title, type and category. Other code uses it to build divider and
 * back rows. getTerminalAndLevel splits an id into a terminal and a level, using exact carpark
 * ids, regex matches or the bare two-character id.
 */
package com.evveria.smartsearch;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetaItem implements IMetaItem
{

    /**
     * Matches "T" plus a digit as group 1, then a letter, a digit and any run of the characters a,
     * b or | as group 2; find() scans, so "xT3L1a-y" gives {"T3", "L1a"}.
     */
    private static final Pattern terminalLevelPattern = Pattern.compile("(T[0-9])([A-Za-z][0-9][a|b]*)");
    /**
     * Variant for ids containing T4: group 2 may end in any number of M characters, so "T4L2M"
     * gives {"T4", "L2M"}.
     */
    private static final Pattern terminalFourLevelPattern = Pattern.compile("(T[0-9])([A-Za-z][0-9][M]*)");

    /**
     * Case-insensitive match against three fixed titles; a null title throws NullPointerException.
     */
    public static boolean isSpecialType(String title)
    {
        return title.equalsIgnoreCase("Automated Teller Machine (ATM)") || title.equalsIgnoreCase("toilets") || title.equalsIgnoreCase("iShopChangi");
    }

    public static IMetaItem getTerminalInstance(final String name)
    {
        return new MetaItem()
        {
            @Override
            public String getMetaTitle()
            {
                return name;
            }

            @Override
            public int getItemType()
            {
                return TYPE_TERMINAL_DIVIDER;
            }
        };
    }

    public static IMetaItem getBackInstance(final String name)
    {
        return new MetaItem()
        {
            @Override
            public String getMetaTitle()
            {
                return name;
            }

            @Override
            public String getCategory()
            {
                return "Back";
            }

            @Override
            public int getItemType()
            {
                return TYPE_BACK;
            }
        };
    }

    /**
     * Produces the same kind of row as getTerminalInstance: the given title with type
     * TYPE_TERMINAL_DIVIDER.
     */
    public static IMetaItem getMetadataInstance(String name)
    {
        return new MetaItem()
        {
            @Override
            public String getMetaTitle()
            {
                return name;
            }

            @Override
            public int getItemType()
            {
                return TYPE_TERMINAL_DIVIDER;
            }
        };
    }

    /**
     * This method returns {Terminal, Level}
     *
     * @param id ID
     * @return {Terminal, Level}
     */

    public static String[] getTerminalAndLevel(String id)
    {
        Log.d("MetaItem", "id: " + id);
        Matcher matcher;
        // An id containing T4 tries only the T4 pattern; if that fails, control falls through to
        // the exception and none of the other branches are tried. A null id throws at contains.
        if (id.contains("T4"))
        {
            matcher = terminalFourLevelPattern.matcher(id);
            // Both patterns have exactly two groups, so whether the result is returned depends
            // only on find().
            if (matcher.find() && matcher.groupCount() == 2)
            {
                return new String[]{matcher.group(1), matcher.group(2)};
            }
        }
        else if(id.equals("carpark-T2L2-T2Carpark"))
            return new String[]{"T2", "L2"};
        else if(id.equals("carpark-T2L3-T2Carpark"))
            return new String[]{"T2", "L3"};
        else if(id.equals("carpark-T2L2-T1Carpark"))
            return new String[]{"T1", "L2"};
        else if(id.equals("carpark-T2L3-T1Carpark"))
            return new String[]{"T1", "L3"};
        else if (id.length() > 2)
        {
            matcher = terminalLevelPattern.matcher(id);
            if (matcher.find() && matcher.groupCount() == 2)
            {
                return new String[]{matcher.group(1), matcher.group(2)};
            }
        }
        else if (id.length() == 2)
        {
            // A two-character id such as "T2" is taken as a bare terminal with an empty level:
            // {"T2", ""}. Ids shorter than two characters, or longer ids with no match, reach the
            // exception.
            return new String[]{id, ""};
        }
        throw new IllegalArgumentException("Invalid Amenities ID : " + id);
    }

    @Override
    public String getCategory()
    {
        // Defaults used by every instance unless an anonymous subclass overrides them: empty
        // strings and type TYPE_POI.
        return "";
    }

    @Override
    public int getItemType()
    {
        return TYPE_POI;
    }

    @Override
    public String getMetaDesc()
    {
        return "";
    }

    @Override
    public String getMetaMapname()
    {
        return "";
    }

    @Override
    public String getMetaTitle()
    {
        return "";
    }
}
