/*
 * Exercises BookmarkDataHandler on the Robolectric application context. Each test builds a fresh
 * handler, adds favourites by name and type, and then checks three things: lookups per type, the
 * total count, and removal by name or the clicked flag. The exact count of three relies on the
 * store starting empty in each test.
 */
package com.evveria.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The favourites job (MyFavouriteFragment's tabs): favourites are kept and listed per type. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDataHandlerTest {

    @Test
    public void favouritesAreListedByTypeAndRemovedByName() {
        BookmarkDataHandler handler = new BookmarkDataHandler(RuntimeEnvironment.getApplication());
        handler.addShop("O'Neil Books", "shop");
        handler.addShop("Noodle Bar", "dine");
        handler.addShop("Butterfly Garden", "exp");

        // Each type's list holds only the names that were added with that type, so "shop" gives
        // one name even though three favourites exist.
        assertArrayEquals(new String[]{"O'Neil Books"}, handler.getAllShopList("shop"));
        assertArrayEquals(new String[]{"Noodle Bar"}, handler.getAllShopList("dine"));
        assertEquals(3, handler.getBookMarkCount());

        handler.removeShop("O'Neil Books");
        assertFalse(handler.isInDataBase("O'Neil Books"));
        // Once a type has no favourites left, its list comes back as null, not as an empty array.
        assertNull(handler.getAllShopList("shop"));
        assertTrue(handler.isInDataBase("Noodle Bar"));
    }

    @Test
    public void onlyAFavouriteThatWasOpenedCountsAsClicked() {
        BookmarkDataHandler handler = new BookmarkDataHandler(RuntimeEnvironment.getApplication());
        handler.addShop("Noodle Bar", "dine");
        // A favourite that was just added starts unclicked. setClicked changes only that name, and
        // a name that was never added reads as false.
        assertFalse(handler.isClicked("Noodle Bar"));
        handler.setClicked("Noodle Bar");
        assertTrue(handler.isClicked("Noodle Bar"));
        assertFalse(handler.isClicked("Butterfly Garden"));
    }
}
