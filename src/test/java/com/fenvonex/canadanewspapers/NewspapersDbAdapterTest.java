/*
 * Exercises the adapter on a fresh Robolectric database of 68 seed rows, reading the table back
 * through the helpers of NewspapersProviderTest. A removed app row stays in the table, flagged,
 * but leaves every list and the live numbering, while a removed user row is deleted. Moves keep
 * live orders a run from 1. Opening over a version 5 or 20 file upgrades it in place, keeping
 * counters, favorites, stored order, deletions and user rows.
 */
package com.fenvonex.canadanewspapers;

import static com.fenvonex.canadanewspapers.NewspapersDbAdapter.*;
import static com.fenvonex.canadanewspapers.NewspapersProviderTest.liveOrders;
import static com.fenvonex.canadanewspapers.NewspapersProviderTest.newspaper;
import static com.fenvonex.canadanewspapers.NewspapersProviderTest.oneTo;
import static com.fenvonex.canadanewspapers.NewspapersProviderTest.orderOf;
import static com.fenvonex.canadanewspapers.NewspapersProviderTest.row;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The adapter opened directly, as the app's screens use it.
@RunWith(RobolectricTestRunner.class)
public class NewspapersDbAdapterTest {
    final Application app = RuntimeEnvironment.getApplication();
    final ContentResolver resolver = app.getContentResolver();

    /**
     * sortMode is a static shared by every test in the run, so it goes back to order after each;
     * one left on az would change the lists other tests expect.
     */
    @After
    public void resetSortMode() {
        Newspaper.sortMode = "order";
    }

    /**
     * Collects the key column in the cursor's order and closes the cursor, so a query can be
     * passed straight in; the cursor must not have been moved yet.
     */
    static List<String> keys(Cursor c) {
        List<String> keys = new ArrayList<>();
        while (c.moveToNext()) keys.add(c.getString(c.getColumnIndexOrThrow(KEY_KEY)));
        c.close();
        return keys;
    }

    @Test
    public void listsEachTypeInEachSortModeWithoutDeletedRows() {
        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        for (String key : new String[]{"canoe", "cbc", "lifehacker", "cnet"}) db.setFavorite(key, true);
        db.incrementCounter("cbc");
        db.incrementCounter("cbc");
        // Counters end at 2 for cbc and 1 for kotaku; every other row stays at 0.
        db.incrementCounter("kotaku");
        db.removeNewspaper("cnet");
        // Moves lifehacker from its order to 1 with no context, so in order mode it heads every
        // list it is in.
        assertTrue(db.reorderNewspapers(null, orderOf(resolver, "lifehacker"), 1));

        Newspaper.sortMode = "az";
        List<String> all = keys(db.getNewspapersByType("all"));
        assertEquals(67, all.size());
        assertEquals("bbccanada", all.get(0));
        assertEquals(Arrays.asList("canoe", "cbc", "lifehacker"), keys(db.getNewspapersByType("favorites")));
        assertEquals(Arrays.asList("gizmodo", "kotaku", "lifehacker", "zdnet"), keys(db.getNewspapersByType("tech")));

        Newspaper.sortMode = "usage";
        all = keys(db.getNewspapersByType("all"));
        assertEquals(67, all.size());
        // Usage sorts by counter, highest first, so the two counted rows lead.
        assertEquals(Arrays.asList("cbc", "kotaku"), all.subList(0, 2));
        // Ties at counter 0 do not follow stored order: canoe stays ahead of lifehacker although
        // lifehacker now has order 1.
        assertEquals(Arrays.asList("cbc", "canoe", "lifehacker"), keys(db.getNewspapersByType("favorites")));
        assertEquals(Arrays.asList("kotaku", "gizmodo", "lifehacker", "zdnet"), keys(db.getNewspapersByType("tech")));

        Newspaper.sortMode = "order";
        all = keys(db.getNewspapersByType("all"));
        assertEquals(67, all.size());
        assertEquals("lifehacker", all.get(0));
        assertEquals(Arrays.asList("lifehacker", "canoe", "cbc"), keys(db.getNewspapersByType("favorites")));
        assertEquals(Arrays.asList("lifehacker", "gizmodo", "kotaku", "zdnet"), keys(db.getNewspapersByType("tech")));
    }

    @Test
    public void countsUsage() {
        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        assertEquals(0, db.getTotalCounter());
        db.incrementCounter("cbc");
        db.incrementCounter("cbc");
        db.incrementCounter("ctv");
        // getTotalCounter sums every row's counter: 2 plus 1 is 3, and a fresh install gives 0.
        assertEquals(3, db.getTotalCounter());
    }

    @Test
    public void marksFavorites() {
        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        assertFalse(db.hasFavorites());
        db.setFavorite("cbc", true);
        db.setFavorite("ctv", true);
        assertTrue(db.hasFavorites());
        assertEquals(Arrays.asList("cbc", "ctv"), keys(db.getNewspapersByType("favorites")));
        db.setFavorite("cbc", false);
        db.setFavorite("ctv", false);
        assertFalse(db.hasFavorites());
    }

    @Test
    public void removesUserRowsAndFlagsAppRows() {
        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        // Inserted through the provider, the user row takes order 1 and pushes the seeds to 2 to
        // 69.
        resolver.insert(DATABASE_URI, newspaper("mine", "Mine", "user"));
        // A user row is deleted outright, and the live orders close back to 1 to 68.
        db.removeNewspaper("mine");
        assertFalse(db.exists("mine"));
        assertEquals(oneTo(68), liveOrders(resolver));

        // An app row is only flagged: it still exists, drops out of lists, and the rows after it
        // close up to 1 to 67.
        db.removeNewspaper("cbc");
        assertTrue(db.exists("cbc"));
        assertTrue(db.isDeleted("cbc"));
        assertFalse(keys(db.getNewspapersByType("all")).contains("cbc"));
        assertEquals(oneTo(67), liveOrders(resolver));
    }

    // Moves the row at order ind to order n, in the table and in the expected list.
    void assertReorders(NewspapersDbAdapter db, List<String> expected, int ind, int n) {
        assertTrue(db.reorderNewspapers(app, ind, n));
        // Mirrors the move with 0-based indexes: 5 and 2 take the fifth key out and put it second,
        // shifting the old second to fourth keys down one place.
        expected.add(n - 1, expected.remove(ind - 1));
        assertEquals(expected, keys(db.getNewspapersByType("all")));
    }

    @Test
    public void movesRowsOnePlaceAndReordersThem() {
        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        List<String> expected = keys(db.getNewspapersByType("all"));
        String first = expected.get(0), last = expected.get(67);

        db.moveNewspaper("cbc", orderOf(resolver, "cbc"), 1);
        // Java evaluates the index before remove runs, so the key goes back one place earlier; the
        // same pattern with plus one below lands it one place later.
        expected.add(expected.indexOf("cbc") - 1, expected.remove(expected.indexOf("cbc")));
        assertEquals(expected, keys(db.getNewspapersByType("all")));
        db.moveNewspaper("canoe", orderOf(resolver, "canoe"), 2);
        expected.add(expected.indexOf("canoe") + 1, expected.remove(expected.indexOf("canoe")));
        assertEquals(expected, keys(db.getNewspapersByType("all")));
        // Moves past either end must change nothing.
        db.moveNewspaper(first, 1, 1);
        db.moveNewspaper(last, 68, 2);
        assertEquals(expected, keys(db.getNewspapersByType("all")));

        // Moves toward the top, to the last place, a short way down and from the last place; each
        // must keep orders 1 to 68 without gaps.
        assertReorders(db, expected, 5, 2);
        assertReorders(db, expected, 2, 68);
        assertReorders(db, expected, 2, 4);
        assertReorders(db, expected, 68, 3);
        assertEquals(oneTo(68), liveOrders(resolver));
    }

    @Test
    public void appliesServerUpdates() {
        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        db.removeNewspaper("ctv");
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Lines are comma-separated key=value pairs; the returned names are those of rows added or
        // restored, joined by comma and space, so a row that is only renamed is not listed.
        String names = db.applyUpdates(activity, new ArrayList<>(Arrays.asList(
                "newspaper_key=mine,newspaper_name=A,newspaper_url=u,newspaper_web_url=w,newspaper_type=news",
                "newspaper_key=ctv,newspaper_name=B",
                "newspaper_key=cbc,newspaper_name=CBC News")));
        assertEquals("A, B", names);

        ContentValues mine = row(resolver, "mine");
        // A row added this way is marked app-added and favorite though its line set neither.
        assertEquals("app", mine.getAsString(KEY_ADDEDBY));
        assertEquals(1, mine.getAsInteger(KEY_ISFAV).intValue());
        assertEquals(2, orderOf(resolver, "mine"));
        assertFalse(db.isDeleted("ctv"));
        assertEquals("B", row(resolver, "ctv").getAsString(KEY_NAME));
        assertEquals(1, orderOf(resolver, "ctv"));
        assertEquals("CBC News", row(resolver, "cbc").getAsString(KEY_NAME));
        // The 68 seeds, with the restored row among them again, plus the new row give live orders
        // 1 to 69 with no gaps.
        assertEquals(oneTo(69), liveOrders(resolver));
    }

    /**
     * Writes an old-schema file under the adapter's database name and stamps its version, so the
     * next open upgrades from that version; the folder may not exist yet.
     */
    SQLiteDatabase databaseAt(int version, String create) {
        app.getDatabasePath("newspapersdata.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("newspapersdata.db"), null);
        old.execSQL(create);
        old.setVersion(version);
        return old;
    }

    @Test
    public void upgradesFromVersion5KeepingCountersAndUserRows() {
        SQLiteDatabase old = databaseAt(5, "create table newspapers (_id integer primary key autoincrement, "
                + "newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, "
                + "newspaper_type text not null, newspaper_addedby text not null, counter INTEGER)");
        old.execSQL("insert into newspapers (newspaper_key, newspaper_name, newspaper_url, newspaper_type, "
                + "newspaper_addedby, counter) values (?, ?, ?, ?, ?, ?)",
                new Object[]{"cbc", "CBC old", "https://cbc.ca", "news", "app", 5});
        // The key has an apostrophe; after the upgrade it is found with a backtick in its place.
        old.execSQL("insert into newspapers (newspaper_key, newspaper_name, newspaper_url, newspaper_type, "
                + "newspaper_addedby, counter) values (?, ?, ?, ?, ?, ?)",
                new Object[]{"o'reilly", "O'Reilly", "https://oreilly.com", "tech", "user", 2});
        old.close();

        new NewspapersDbAdapter(app).open();
        ContentValues cbc = row(resolver, "cbc");
        // The app row takes the seed's name but keeps its counter of 5.
        assertEquals("CBC", cbc.getAsString(KEY_NAME));
        assertEquals(5, cbc.getAsInteger(KEY_COUNTER).intValue());
        ContentValues user = row(resolver, "o`reilly");
        assertEquals("user", user.getAsString(KEY_ADDEDBY));
        assertEquals(1, user.getAsInteger(KEY_ISFAV).intValue());
        // 68 seeds plus the user row; the kept app row is not duplicated.
        assertEquals(oneTo(69), liveOrders(resolver));
    }

    @Test
    public void upgradesFromVersion20KeepingOrderFavoritesAndDeletions() {
        SQLiteDatabase old = databaseAt(20, "create table newspapers (_id integer primary key autoincrement, "
                + "newspaper_key text not null, newspaper_name text not null, newspaper_url text not null, "
                + "newspaper_web_url text not null, newspaper_type text not null, newspaper_is_favorite integer, "
                + "newspaper_is_deleted integer, newspaper_order integer, newspaper_addedby text not null, "
                + "counter INTEGER)");
        String insert = "insert into newspapers (newspaper_key, newspaper_name, newspaper_url, newspaper_web_url, "
                + "newspaper_type, newspaper_is_favorite, newspaper_is_deleted, newspaper_order, newspaper_addedby, "
                + "counter) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Old rows: one favorite with counter 4 at order 1, one flagged deleted at 2, one user row
        // at 3.
        old.execSQL(insert, new Object[]{"zdnet", "ZDNet", "u", "u", "tech", 1, 0, 1, "app", 4});
        old.execSQL(insert, new Object[]{"cbc", "CBC", "u", "u", "news", 1, 1, 2, "app", 3});
        old.execSQL(insert, new Object[]{"mine", "Mine", "u", "u", "news", 1, 0, 3, "user", 0});
        old.close();

        NewspapersDbAdapter db = new NewspapersDbAdapter(app).open();
        ContentValues zdnet = row(resolver, "zdnet");
        assertEquals(1, orderOf(resolver, "zdnet"));
        assertEquals(1, zdnet.getAsInteger(KEY_ISFAV).intValue());
        assertEquals(4, zdnet.getAsInteger(KEY_COUNTER).intValue());
        assertEquals(2, orderOf(resolver, "cbc"));
        assertTrue(db.isDeleted("cbc"));
        assertEquals(3, orderOf(resolver, "mine"));
        // The deleted row keeps order 2 and the 68 live rows use 1 to 69 around it, so live orders
        // skip 2 here.
        List<Integer> live = oneTo(69);
        live.remove(Integer.valueOf(2));
        assertEquals(live, liveOrders(resolver));
    }
}
