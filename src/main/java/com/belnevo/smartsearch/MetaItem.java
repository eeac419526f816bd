/*
 * Provides a base suggestion item whose getters all return empty text and type TYPE_POI, plus
 * factories that override only the title, the type and, for the back row, the category. Static
 * helpers sort names into special or free-area groups, move items with a given English title to
 * the front of a list, and parse a location id into its terminal and level, either as a pair or as
 * readable text. Both parsers try the T4 pattern for ids containing T4, then a fixed set of four
 * car-park ids, then the general terminal-level pattern.
 */
package com.belnevo.smartsearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Entity of IMetaItem, initiated for adapter recyclerview
 *
 */
public class MetaItem implements IMetaItem {

    // Pattern to determine terminal and levels
    private static final Pattern TERMINAL_LEVEL_PATTERN = Pattern.compile("([T|J][0-9])([A-Za-z][0-9][a|b]*)");
    /**
     * Group 1 of each pattern is the terminal and group 2 the level; find searches anywhere in the
     * id, so T4L2 gives T4 and L2, and trailing M characters, or a and b for the general pattern,
     * stay in the level.
     */
    private static final Pattern T4_PATTERN = Pattern.compile("(T[0-9])([A-Za-z][0-9][M]*)");

    /**
     * Special Types : 1.Automated Teller Machine (ATM) 2.Toilets 3.iShopChangi 4. Coach Stand 5.Postal
     * 6.Changi Rewards 7.Skytrain
     *
     * @param key Text
     * @return boolean true
     */
    public static boolean isSpecialType(String key) {
        // A null key throws. Each name is compared whole and case-insensitively, except the
        // drop-off test, which looks for either spelling anywhere in the lowercased key, so Taxi
        // Dropoff Point matches.
        return (key.equalsIgnoreCase("Automated Teller Machine (ATM)") || key.equalsIgnoreCase
                ("toilets") || key.equalsIgnoreCase("iShopChangi") || key.equalsIgnoreCase("Coach Stand") ||
                key.equalsIgnoreCase("Postal") || key.equalsIgnoreCase("Changi Rewards") ||
                key.equalsIgnoreCase("Skytrain") || key.equalsIgnoreCase("exit") || key.equalsIgnoreCase
                ("Entrance") || key.toLowerCase().contains("dropoff") || key.toLowerCase().contains("drop-off"));
    }


    /**
     * Free Area Types : 1.Snooze 2.Snooze lounge 3.Rest 4.Free Nap
     *
     * @param key Text
     * @return boolean true
     */
    public static boolean isFreeArea(String key) {
        // Only whole-name, case-insensitive matches count, so Free Nap matches but Free nap area
        // does not.
        return (key.equalsIgnoreCase("snooze") || key.equalsIgnoreCase("snooze lounge")
                || key.equalsIgnoreCase("rest") || key.equalsIgnoreCase("nap")
                || key.equalsIgnoreCase("free rest") || key.equalsIgnoreCase("free nap")
                || key.equalsIgnoreCase("free to use"));
    }

    /**
     * <p>
     * function used to re-sort the list to place selected one at the top
     * </p>
     *
     * @param endMetaTitle   Text
     * @param collection List of items
     * @return re-sorted list
     */
    public static Collection<? extends IMetaItem> resortList(String endMetaTitle, Collection<? extends IMetaItem> collection) {
        // Stable partition: items whose English title equals endMetaTitle ignoring case come
        // first, the rest follow, and each group keeps input order; for titles A, b, B and
        // endMetaTitle b the result is b, B, A. A new list is returned and the input is left
        // unchanged.
        List<IMetaItem> matching = new ArrayList<>();
        List<IMetaItem> others = new ArrayList<>();
        for (IMetaItem iMetaItem : collection) {
            if (iMetaItem.getEngMetaTitle().equalsIgnoreCase(endMetaTitle)) {
                matching.add(iMetaItem);
            } else {
                others.add(iMetaItem);
            }
        }
        matching.addAll(others);
        return matching;
    }

    /**
     * <p>
     * function used to re-sort the list to place selected one at the top
     * </p>
     *
     * @param endMetaTitle   Text
     * @param collection List of items
     * @return re-sorted list
     */
    public static List<IMetaItem> resortList(String endMetaTitle, List<IMetaItem> collection) {
        // Same partition; a List<IMetaItem> argument binds to this overload because it is more
        // specific.
        List<IMetaItem> matching = new ArrayList<>();
        List<IMetaItem> others = new ArrayList<>();
        for (IMetaItem iMetaItem : collection) {
            if (iMetaItem.getEngMetaTitle().equalsIgnoreCase(endMetaTitle)) {
                matching.add(iMetaItem);
            } else {
                others.add(iMetaItem);
            }
        }
        matching.addAll(others);
        return matching;
    }

    public static IMetaItem getTerminalInstance(final String string) {
        // Anonymous subclass: only the title and TYPE_TERMINAL_DIVIDER are overridden, so every
        // other getter keeps the empty defaults.
        return new MetaItem() {
            @Override
            public String getMetaTitle() {
                return string;
            }


            @RouteType
            public int getItemType() {
                return TYPE_TERMINAL_DIVIDER;
            }
        };
    }

    public static IMetaItem getBackInstance(final String string) {
        // Builds a back row with the given title, category Back and TYPE_BACK; the description,
        // map name and English title stay empty.
        return new MetaItem() {
            @Override
            public String getMetaTitle() {
                return string;
            }

            @Override
            public String getCategory() {
                return "Back";
            }

            @Override
            public int getItemType() {
                return TYPE_BACK;
            }
        };
    }

    public static IMetaItem getMetadataInstance(final String string) {
        // Yields the same kind of row as getTerminalInstance: the given title,
        // TYPE_TERMINAL_DIVIDER and empty other fields.
        return new MetaItem() {
            @Override
            public String getMetaTitle() {
                return string;
            }


            @RouteType
            public int getItemType() {
                return TYPE_TERMINAL_DIVIDER;
            }
        };
    }

    /**
     * Retrieve Terminal and level for title of each item
     *
     * @param id of navigateto item
     * @return String array of {terminal, level}
     */
    public static String[] getTerminalAndLevel(String id) {
        Timber.tag("MetaItem").d("id: %s", id);
        // A T4 id that the T4 pattern cannot match goes to the exception, not to the other checks.
        if (id.contains("T4")) {
            Matcher matcher = T4_PATTERN.matcher(id);
            if (matcher.find() && matcher.groupCount() == 2) {
                return new String[]{matcher.group(1), matcher.group(2)};
            }
        } else {
            // These four car-park ids are mapped by hand before the general pattern is tried.
            if (id.equals("carpark-T2L2-T2Carpark")) {
                return new String[]{"T2", "L2"};
            } else if (id.equals("carpark-T2L3-T2Carpark")) {
                return new String[]{"T2", "L3"};
            } else if (id.equals("carpark-T2L2-T1Carpark")) {
                return new String[]{"T1", "L2"};
            } else if (id.equals("carpark-T2L3-T1Carpark")) {
                return new String[]{"T1", "L3"};
            } else if (id.length() > 2) {
                Matcher matcher = TERMINAL_LEVEL_PATTERN.matcher(id);
                if (matcher.find() && matcher.groupCount() == 2) {
                    return new String[]{matcher.group(1), matcher.group(2)};
                }
            } else if (id.length() == 2) {
                // A two-character id such as T3 becomes the terminal, with an empty level.
                return new String[]{id, ""};
            }
        }
        // Reached for ids shorter than two characters and for longer ids with no match; a null id
        // throws NullPointerException earlier, at contains.
        throw new IllegalArgumentException("Invalid Amenities ID : " + id);
    }

    /**
     * Retrieve Mapname String for each item
     *
     * @param id of navigateto item
     * @return String "Terminal - Level"
     */
    public static String getMapNameString(String id) {
        Timber.tag("MetaItem").d("id: %s", id);
        // Same order of checks as getTerminalAndLevel, but a failed match or an id shorter than
        // two characters yields empty text instead of an exception.
        if (id.contains("T4")) {
            Matcher matcher = T4_PATTERN.matcher(id);
            if (matcher.find() && matcher.groupCount() == 2) {
                id = matcher.group(1) + " - " + matcher.group(2);
            } else {
                id = "";
            }
        } else {
            if (id.equals("carpark-T2L2-T2Carpark")) {
                id = "T2 - L2";
            } else if (id.equals("carpark-T2L3-T2Carpark")) {
                id = "T2 - L3";
            } else if (id.equals("carpark-T2L2-T1Carpark")) {
                id = "T1 - L2";
            } else if (id.equals("carpark-T2L3-T1Carpark")) {
                id = "T1 - L3";
            } else if (id.length() > 2) {
                Matcher matcher = TERMINAL_LEVEL_PATTERN.matcher(id);
                if (matcher.find() && matcher.groupCount() == 2) {
                    id = matcher.group(1) + " - " + matcher.group(2);
                } else {
                    id = "";
                }
            } else if (id.length() == 2) {
                // a two-character id is kept as it is
            } else {
                id = "";
            }
        }

        // Runs on every result, so T1L2 gives T1 - Level 2 and T3B2 gives T3 - Basement 2; L is
        // replaced before B, and neither replacement text holds the other letter.
        if (id.contains("L")) {
            id = id.replace("L", "Level ");
        }
        if (id.contains("B")) {
            id = id.replace("B", "Basement ");
        }
        // Applied after the level and basement expansions, so the text put in for J1 is not
        // rewritten by them.
        if (id.contains("J1")) {
            id = id.replace("J1", "JEWEL");
        }

        return id;
    }

    @Override
    public String getCategory() {
        // Base defaults: each text getter returns empty text, never null, so factory rows override
        // only what they show.
        return "";
    }

    @Override
    public String getMetaTitle() {
        return "";
    }

    @Override
    public String getEngMetaTitle() {
        return "";
    }

    @Override
    public String getMetaDesc() {
        return "";
    }

    @Override
    public String getMetaMapname() {
        return "";
    }

    @RouteType
    public int getItemType() {
        // Plain items are points of interest; the factory rows override this.
        return TYPE_POI;
    }
}
