/*
 * Robolectric test of DBHelperAd: two entries are inserted, each with two byte arrays, a subtitle
 * and a click value, and are then read back by name.
 */
package com.dalladex.photowaterreflection;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperAdTest {

    @Test
    public void storesEntriesByNameAndResetEmptiesIt() {
        // open() returns the helper itself, so it chains onto the constructor.
        DBHelperAd db = new DBHelperAd(RuntimeEnvironment.getApplication()).open();
        db.insertImage(new byte[]{1, 2}, new byte[]{3}, "Lake", "Reflections", "https://example.com/lake");
        db.insertImage(new byte[]{4}, new byte[]{5, 6}, "Sea", "Waves", "sea-click");

        assertEquals("Lake", db.Exist("Lake"));
        assertEquals("Reflections", db.retriveAppsub("Lake"));
        assertEquals("https://example.com/lake", db.retriveappclick("Lake"));
        assertArrayEquals(new byte[]{1, 2}, db.retreivemainImageFromDB("Lake"));
        assertArrayEquals(new byte[]{3}, db.retreiveappiconFromDB1("Lake"));
        assertEquals("Waves", db.retriveAppsub("Sea"));
        assertArrayEquals(new byte[]{5, 6}, db.retreiveappiconFromDB1("Sea"));

        // An unknown name gives an empty string for the text fields and null for the byte arrays.
        assertEquals("", db.Exist("River"));
        assertEquals("", db.retriveAppsub("River"));
        assertEquals("", db.retriveappclick("River"));
        assertNull(db.retreivemainImageFromDB("River"));
        assertNull(db.retreiveappiconFromDB1("River"));

        // Reset removes every row, so both earlier names now read as unknown.
        db.Reset();
        assertEquals("", db.Exist("Lake"));
        assertNull(db.retreivemainImageFromDB("Sea"));
        db.close();
    }
}
