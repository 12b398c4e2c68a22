/*
 * Tests the content provider through ContentResolver and shares its query helpers with the adapter
 * tests. Insert puts a row at order 1 and shifts all others up one. Update takes an action code, 1
 * to 4, for moving a row up or down, changing fields, or restoring a deleted row at a given order.
 * Delete takes the key as its where string, flags app rows and removes user rows.
 */
package com.fenvonex.canadanewspapers;

import static com.fenvonex.canadanewspapers.NewspapersDbAdapter.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Drives the provider that the manifest registers, through ContentResolver; each test starts on a
// new install.
@RunWith(RobolectricTestRunner.class)
public class NewspapersProviderTest {
    // "CBC" is the 7th seed row by name; "Canoe" is the 6th.
    static final int CBC_ORDER = 7;

    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a complete row for a news-type key; its order of 1 matches the place insert gives a
     * new row.
     */
    static ContentValues newspaper(String key, String name, String addedBy) {
        ContentValues v = new ContentValues();
        v.put(KEY_KEY, key);
        v.put(KEY_NAME, name);
        v.put(KEY_URL, "https://example.com/" + key);
        v.put(KEY_WEB_URL, "https://example.com/" + key);
        v.put(KEY_TYPE, "news");
        v.put(KEY_ADDEDBY, addedBy);
        v.put(KEY_ISFAV, 0);
        v.put(KEY_ISDELETED, 0);
        v.put(KEY_COUNTER, 0);
        v.put(KEY_ORDER, 1);
        return v;
    }

    static ContentValues row(ContentResolver resolver, String key) {
        try (Cursor c = resolver.query(DATABASE_URI, null, KEY_KEY + "=?", new String[]{key}, null)) {
            // Gives null when no row has the key, so orderOf on a missing key throws a
            // NullPointerException.
            if (!c.moveToFirst()) return null;
            ContentValues v = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(c, v);
            return v;
        }
    }

    static int orderOf(ContentResolver resolver, String key) {
        return row(resolver, key).getAsInteger(KEY_ORDER);
    }

    /**
     * Includes deleted rows, unlike liveOrders.
     */
    static Map<String, Integer> orders(ContentResolver resolver) {
        Map<String, Integer> orders = new HashMap<>();
        try (Cursor c = resolver.query(DATABASE_URI, new String[]{KEY_KEY, KEY_ORDER}, null, null, null)) {
            while (c.moveToNext()) orders.put(c.getString(0), c.getInt(1));
        }
        return orders;
    }

    // The orders of the rows that are not deleted, ascending.
    static List<Integer> liveOrders(ContentResolver resolver) {
        List<Integer> orders = new ArrayList<>();
        // Rows with a null deleted flag fail !=1 in SQL and are left out too.
        try (Cursor c = resolver.query(DATABASE_URI, new String[]{KEY_ORDER}, KEY_ISDELETED + "!=1", null,
                KEY_ORDER)) {
            while (c.moveToNext()) orders.add(c.getInt(0));
        }
        return orders;
    }

    static List<Integer> oneTo(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = 1; i <= n; i++) list.add(i);
        return list;
    }

    @Test
    public void startsFromTheManifestWithTheSeedRowsNumberedByName() {
        try (Cursor c = resolver.query(DATABASE_URI, new String[]{KEY_NAME, KEY_ORDER}, null, null, KEY_ORDER)) {
            assertEquals(68, c.getCount());
            // An empty string sorts before any non-empty name, so the first row passes; strict
            // less-than also rules out two rows with the same name.
            String previous = "";
            for (int order = 1; c.moveToNext(); order++) {
                assertEquals(order, c.getInt(1));
                assertTrue(previous + " before " + c.getString(0), previous.compareToIgnoreCase(c.getString(0)) < 0);
                previous = c.getString(0);
            }
        }
    }

    @Test
    public void insertTakesOrderOneAndMovesEveryOtherRowUp() {
        Map<String, Integer> before = orders(resolver);
        resolver.insert(DATABASE_URI, newspaper("mine", "Mine", "user"));
        Map<String, Integer> after = orders(resolver);
        assertEquals(Integer.valueOf(1), after.remove("mine"));
        // Every other row's order must rise by exactly one.
        before.replaceAll((key, order) -> order + 1);
        assertEquals(before, after);
    }

    static ContentValues action(int action) {
        ContentValues v = new ContentValues();
        v.put("action", action);
        return v;
    }

    @Test
    public void updateMovesChangesAndRestoresRows() {
        ContentValues up = action(1);
        // Up and down pick the row by the key in _id and its current order in KEY_ORDER.
        up.put("_id", "cbc");
        up.put(KEY_ORDER, CBC_ORDER);
        resolver.update(DATABASE_URI, up, null, null);
        // Up from 7 swaps cbc with canoe at 6.
        assertEquals(CBC_ORDER - 1, orderOf(resolver, "cbc"));
        assertEquals(CBC_ORDER, orderOf(resolver, "canoe"));

        ContentValues down = action(2);
        down.put("_id", "cbc");
        down.put(KEY_ORDER, CBC_ORDER - 1);
        resolver.update(DATABASE_URI, down, null, null);
        assertEquals(CBC_ORDER, orderOf(resolver, "cbc"));
        assertEquals(CBC_ORDER - 1, orderOf(resolver, "canoe"));

        // A change applies the given fields to the selected row and leaves its order alone.
        ContentValues change = action(3);
        change.put(KEY_NAME, "CBC News");
        resolver.update(DATABASE_URI, change, KEY_KEY + "=?", new String[]{"cbc"});
        assertEquals("CBC News", row(resolver, "cbc").getAsString(KEY_NAME));
        assertEquals(CBC_ORDER, orderOf(resolver, "cbc"));

        resolver.delete(DATABASE_URI, "ctv", null);
        ContentValues restore = action(4);
        restore.put(KEY_ISDELETED, 0);
        restore.put(KEY_ORDER, 1);
        // Restoring at order 1 puts the row first and pushes every live row after it up one, so
        // cbc goes from 7 to 8.
        resolver.update(DATABASE_URI, restore, KEY_KEY + "=?", new String[]{"ctv"});
        assertEquals(1, orderOf(resolver, "ctv"));
        assertEquals(CBC_ORDER + 1, orderOf(resolver, "cbc"));
        assertEquals(oneTo(68), liveOrders(resolver));
    }

    @Test
    public void deleteFlagsAppRowsAndRemovesUserRows() {
        resolver.delete(DATABASE_URI, "cbc", null);
        // The app row stays, flagged, and the live orders close up to 1 to 67.
        assertEquals(1, row(resolver, "cbc").getAsInteger(KEY_ISDELETED).intValue());
        assertEquals(oneTo(67), liveOrders(resolver));

        resolver.insert(DATABASE_URI, newspaper("mine", "Mine", "user"));
        resolver.delete(DATABASE_URI, "mine", null);
        assertNull(row(resolver, "mine"));
        // Removing a user row that took order 1 brings the live orders back to the same run.
        assertEquals(oneTo(67), liveOrders(resolver));
    }
}
