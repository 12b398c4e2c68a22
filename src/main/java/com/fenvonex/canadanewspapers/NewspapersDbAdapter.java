/*
 * Stores the app's newspaper list in one SQLite table and serves it both as a content provider and
 * as a directly opened adapter. When the system creates the provider, onCreate only builds the
 * helper, and each insert, query, update or delete override fetches the database into the shared
 * database field. When the adapter is built with a Context, open() fills that field for the plain
 * query and edit methods, which assume one of these two paths ran first. The nested helper creates
 * and seeds the table, and on a version bump it re-seeds the app rows while carrying over their
 * saved state. Display position lives in newspaper_order, which the move, reorder, insert and
 * gap-closing code shift by one to keep rows in sequence, while applyUpdates turns field=value
 * strings into provider updates or inserts.
 */
package com.fenvonex.canadanewspapers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

@SuppressLint("ParserError")
public class NewspapersDbAdapter extends ContentProvider {

    /**
     * Shared by CONTENT_URI and DATABASE_URI, so changing it changes the URI used by every
     * notification and every resolver call in applyUpdates.
     */
    public final static String AUTHORITY = "com.example.canadanewspapers.NewspaperProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Change notifications from reorderNewspapers and the resolver calls in applyUpdates use this
     * URI; cursors from query() that watch it are told to reload.
     */
    public static final Uri DATABASE_URI = Uri.withAppendedPath(CONTENT_URI, "newspapersdata.db");

    public static final String KEY_ID = "_id";

    public static final String KEY_KEY = "newspaper_key";
    public static final String KEY_NAME = "newspaper_name";
    public static final String KEY_URL = "newspaper_url";
    public static final String KEY_WEB_URL = "newspaper_web_url";
    public static final String KEY_TYPE = "newspaper_type";
    public static final String KEY_COUNTER = "counter";
    public static final String KEY_ISFAV = "newspaper_is_favorite";
    public static final String KEY_ISDELETED = "newspaper_is_deleted";
    public static final String KEY_ADDEDBY = "newspaper_addedby";
    public static final String KEY_ORDER = "newspaper_order";

    /**
     * Projection for the list queries; it leaves out newspaper_is_deleted and newspaper_addedby,
     * so cursors from the get* methods carry neither column.
     */
    public static final String[] COLUMNS = { KEY_ID, KEY_KEY, KEY_NAME, KEY_URL, KEY_WEB_URL, KEY_TYPE, KEY_COUNTER,
            KEY_ISFAV, KEY_ORDER };

    private static final int NEWSPAPER_ID = 1;
    private static final int NEWSPAPERS_LIST = 2;
    private static final int NEWSPAPERS_COUNT = 3;

    /**
     * Set only by the Context constructor and read only by open(); a provider created by the
     * system leaves it null and uses getContext() instead.
     */
    private Context context;
    /**
     * Created in onCreate() on the provider path or in open() on the direct path; the provider
     * overrides dereference it, so an adapter that ran neither fails there.
     */
    private NewspaperDbHelper dbHelper;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);


    /**
     * Shared handle behind the helper methods such as getAllByName or setFavorite; it is set by
     * open() or replaced by each provider override before use.
     */
    private SQLiteDatabase database;

    private static final String DATABASE_NAME = "newspapersdata.db";
    private static final String TABLE_NEWSPAPERS = "newspapers";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases already created, which
     * re-seeds their app rows from SEED_DATA.
     */
    private static final int DATABASE_VERSION = 68;


    static { URI_MATCHER.addURI(AUTHORITY, DATABASE_NAME, NEWSPAPER_ID); URI_MATCHER.addURI(AUTHORITY, DATABASE_NAME, NEWSPAPERS_LIST); URI_MATCHER.addURI(AUTHORITY, DATABASE_NAME, NEWSPAPERS_COUNT); }

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + TABLE_NEWSPAPERS + " (" + KEY_ID + " integer primary key autoincrement, "

            + KEY_KEY + " text not null, " + KEY_NAME + " text not null, " + KEY_URL + " text not null, " + KEY_WEB_URL + " text not null, " + KEY_TYPE + " text not null, " +
            KEY_ISFAV + " integer, " + KEY_ISDELETED + " integer, " + KEY_ORDER + " integer, " + KEY_ADDEDBY + " text not null, " + KEY_COUNTER + " INTEGER);";

    /**
     * Owns table creation, the seed list and the upgrade path, plus the order-shifting SQL the
     * provider calls; its methods take the database as a parameter rather than holding one.
     */
    private static class NewspaperDbHelper extends SQLiteOpenHelper {

        public NewspaperDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        // helper to bump all newspaper_order > fromOrder up by 1 (to make room)
        public void shiftOrdersUp(SQLiteDatabase db, int fromOrder) {
            // With fromOrder 0, as insert() and update action 4 pass it, orders 1,2,3 become
            // 2,3,4, freeing position 1 for the row written next; rows whose order is NULL do not
            // match the comparison and stay as they are.
            db.execSQL("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER + "=" + KEY_ORDER + "+1"
                    + " WHERE " + KEY_ORDER + ">" + fromOrder);
        }

        // helper to assign newspaper_order by name order, called once at seed time
        public void renumberByName(SQLiteDatabase db) {
            // Sorted case-insensitively by name, so names "BBC ", "cbc" and "CTV" get orders 1, 2
            // and 3; column index 1 of this projection is the key.
            Cursor c = db.query(TABLE_NEWSPAPERS, new String[]{KEY_ID, KEY_KEY, KEY_ORDER},
                    null, null, null, null, KEY_NAME + " COLLATE NOCASE");
            if (c.moveToFirst()) {
                int order = 1;
                do {
                    String key = c.getString(1);
                    // The key is bound as an argument rather than pasted into the SQL, so quotes
                    // inside a key cannot break the statement.
                    db.execSQL("UPDATE " + TABLE_NEWSPAPERS
                            + " SET newspaper_order=" + order
                            + " WHERE newspaper_key=?", new Object[]{key});
                    order++;
                } while (c.moveToNext());
            }
            c.close();
        }

        public static String escapeSqlQuotes(String value) { return value.replace("'", "'"); }

        /**
         * Fills every column the schema marks not null plus counter, order and both flags; returns
         * the new row id, or -1 when SQLiteDatabase.insert fails.
         */
        public static long insertNewspaper(SQLiteDatabase db, String key, String name, String url,
                                           String webUrl, String type, String addedBy, int counter, int order, int favorite, int deleted) {
            key = escapeSqlQuotes(key);
            ContentValues v = new ContentValues();
            v.put(KEY_KEY, key);
            v.put(KEY_NAME, name);
            v.put(KEY_URL, url);
            v.put(KEY_WEB_URL, webUrl);
            v.put(KEY_TYPE, type);
            v.put(KEY_ADDEDBY, addedBy);
            v.put(KEY_COUNTER, counter);
            v.put(KEY_ORDER, order);
            v.put(KEY_ISFAV, favorite);
            v.put(KEY_ISDELETED, deleted);
            return db.insert(TABLE_NEWSPAPERS, null, v);
        }

        // helper to (re)insert all seed rows, optionally preserving counter, order and fav/deleted stamps;
        // applied at onCreate and again after onUpgrade wipes app rows. newspaper_order is
        // preliminary here; callers chain a renumber to set final order.
        public void insertSeedRows(SQLiteDatabase db,
                                   Map<String, Integer> counts,
                                   Map<String, Integer> origOrders,
                                   Map<String, Integer> origFavs,
                                   Map<String, Integer> origDels) {
            // An exception stops the loop and is printed, not rethrown, so the caller carries on
            // with whatever rows were inserted before it.
            try {
                for (int i = 0; i < SEED_DATA.length; i++) {
                    String key       = SEED_DATA[i][0];
                    String name      = SEED_DATA[i][1];
                    String url       = SEED_DATA[i][2];
                    String webUrl    = SEED_DATA[i][3];
                    String type      = SEED_DATA[i][4];
                    // These defaults apply on a fresh install and to seed keys that had no app row
                    // before an upgrade.
                    int counter      = 0;
                    int order        = 9999;   // preliminary; overwritten by the renumbering
                    int isFavorite   = 0;
                    int isDeleted    = 0;

                    // counts is non-null only from onUpgrade, where all four maps are filled from
                    // the same rows, so a key found in counts also has entries in the other three
                    // maps for the unboxing below.
                    if (counts != null && counts.get(key) != null) {
                        counter    = counts.get(key);
                        order      = origOrders.get(key);
                        isFavorite = origFavs.get(key);
                        isDeleted  = origDels.get(key);
                    }

                    Log.d("NewspapersDbAdapter", "bulkInsert: " + key + "|" + name + "|" + url + "|" + webUrl + "|" + type + "|" + "app" + "|" + counter + "|" + isFavorite + "|" + isDeleted);

                    // Skips the entry keyed "sondakika" only when the device reports release
                    // 4.2.1; every other seed is written with addedby "app".
                    if (!(Build.VERSION.RELEASE.equals("4.2.1") && key.equals("sondakika"))) {
                        insertNewspaper(db, key, name, url, webUrl, type, "app",
                                counter, order, isFavorite, isDeleted);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // helper to assign newspaper_order by order field, called after an upgrade
        public void renumberByOrder(SQLiteDatabase db) {
            // Ties on order fall back to case-insensitive name, so orders 1, 2, 9999 (Zed), 9999
            // (Alpha) become 1, 2, 3 (Alpha), 4 (Zed); the query has no filter, so user and
            // deleted rows are renumbered too.
            Cursor c = db.query(TABLE_NEWSPAPERS, new String[]{KEY_ID, KEY_KEY, KEY_ORDER},
                    null, null, null, null, KEY_ORDER+", " + KEY_NAME + " COLLATE NOCASE");
            if (c.moveToFirst()) {
                int order = 1;
                do {
                    String key = c.getString(1);
                    db.execSQL("UPDATE " + TABLE_NEWSPAPERS
                            + " SET " + KEY_ORDER + "=" + order
                            + " WHERE newspaper_key=?", new Object[]{key});
                    order++;
                } while (c.moveToNext());
            }
            c.close();
        }

        /**
         * simpleQueryForLong throws SQLiteDoneException when no row has the key, so callers must
         * pass an existing key.
         */
        private int queryOrder(SQLiteDatabase db, String key) {
            SQLiteStatement stmt = db.compileStatement("SELECT newspaper_order FROM " + TABLE_NEWSPAPERS + " WHERE newspaper_key = ?");
            stmt.bindString(1, key);
            int order = toInt(stmt.simpleQueryForLong());
            stmt.close();
            return order;
        }
        // compact gaps after a newspaper is removed
        public void closeGapAt(SQLiteDatabase db, String key) {
            int order = queryOrder(db, key);
            db.execSQL("UPDATE " + TABLE_NEWSPAPERS
                    + " SET newspaper_order=newspaper_order-1"
                    + " WHERE newspaper_order>" + order);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("NewspapersDbAdapter", "onCreate: " + DATABASE_CREATE + ", version:" + db.getVersion());
            db.execSQL(DATABASE_CREATE);
            insertSeedRows(db, null, null, null, null);
            renumberByName(db);
        }

        /**
         * Each entry is key, display name, url, web url and type; the type is what
         * getNewspapersByType filters on, and onUpgrade matches saved counter, order and flags by
         * key, so a renamed key starts over with defaults on the next upgrade.
         */
        public final String[][] SEED_DATA = {
                {"bbccanada","BBC ","https://www.bbc.com/news/world/us_and_canada","https://www.bbc.com/news/world/us_and_canada","news"},
                {"cbc","CBC","https://www.cbc.ca","https://www.cbc.ca","news"},
                {"ctv","CTV","https://www.ctvnews.ca","https://www.ctvnews.ca","news"},
                {"calgaryherald","Calgary Herald","https://calgaryherald.com","https://calgaryherald.com","news"},
                {"calgarysun","Calgary Sun","https://calgarysun.com","https://calgarysun.com","news"},
                {"canadacom","Canada.com","https://www.canada.com","https://www.canada.com","news"},
                {"canadianbusiness","Canadian Business","https://www.canadianbusiness.com","https://www.canadianbusiness.com","news"},
                {"canoe","Canoe","https://canoe.com","https://canoe.com","news"},
                {"chathamdailynews","Chatham Daily News","https://www.chathamdailynews.ca","https://www.chathamdailynews.ca","news"},
                {"citynews","CityNews","https://toronto.citynews.ca","https://toronto.citynews.ca","news"},
                {"courrierlaval","Courrier Laval","https://courrierlaval.com","https://courrierlaval.com","news"},
                {"cnet","CNET","https://www.cnet.com","https://www.cnet.com","tech"},
                {"cnn","CNN","https://www.cnn.com","https://www.cnn.com","news"},
                {"cp24","CP24","https://www.cp24.com","https://www.cp24.com","news"},
                {"foxnews","Fox News","https://www.foxnews.com","https://www.foxnews.com","news"},
                {"dailygleaner","Daily Gleaner","https://tj.news/daily-gleaner","https://tj.news/daily-gleaner","news"},
                {"sun","Edmonton Journal","https://edmontonjournal.com","https://edmontonjournal.com","news"},
                {"edmontonsun","Edmonton Sun","https://edmontonsun.com","https://edmontonsun.com","news"},
                {"espn","ESPN","https://m.espn.go.com","https://www.espn.go.com","sport"},
                {"gizmodo","Gizmodo","https://gizmodo.com","https://gizmodo.com","tech"},
                {"globalnews","Global News","https://globalnews.ca","https://globalnews.ca","news"},
                {"googlenewsca","Google News","https://news.google.ca","https://news.google.ca","news"},
                {"huffingtonpostca","Huffington Post Canada","https://www.huffingtonpost.ca","https://www.huffingtonpost.ca","news"},
                {"huffingtonpost","Huffington Post US","https://www.huffpost.com","https://www.huffpost.com","news"},
                {"kotaku","Kotaku","https://kotaku.com","https://kotaku.com","tech"},
                {"lspresse","La Presse","https://www.lapresse.ca","https://www.lapresse.ca","news"},
                {"leaderpost","Leader-Post","https://leaderpost.com","https://leaderpost.com","news"},
                {"ladevoir","Le Devoir","https://www.ledevoir.com","https://www.ledevoir.com","news"},
                {"lejournaldemontreal","Le Journal de Montréal","https://www.journaldemontreal.com","https://www.journaldemontreal.com","news"},
                {"jdeq","Le Journal de Québec","https://www.journaldequebec.com","https://www.journaldequebec.com","news"},
                {"lifehacker","Lifehacker","https://lifehacker.com","https://lifehacker.com","tech"},
                {"lfpress","London Free Press","https://lfpress.com","https://lfpress.com","news"},
                {"moneysense","MoneySense","https://www.moneysense.ca","https://www.moneysense.ca","news"},
                {"msnbc","MSNBC","https://www.msnbc.com","https://www.msnbc.com","news"},
                {"nationalpost","National Post","https://nationalpost.com","https://nationalpost.com","news"},
                {"nba","NBA","https://www.nba.com","https://www.nba.com","sport"},
                {"nfl","NFL","https://www.nfl.com","https://www.nfl.com","sport"},
                {"ottawacitizen","Ottawa Citizen","https://ottawacitizen.com","https://ottawacitizen.com","news"},
                {"ottawasun","Ottawa Sun","https://ottawasun.com","https://ottawasun.com","news"},
                {"thepeterboroughexaminer","Peterborough Examiner","https://www.thepeterboroughexaminer.com","https://www.thepeterboroughexaminer.com","news"},
                {"politico","Politico","https://www.politico.com","https://www.politico.com","news"},
                {"reddeeradvocate","Red Deer Advocate","https://www.reddeeradvocate.com","https://www.reddeeradvocate.com","news"},
                {"sportsnet","Sportsnet","https://www.sportsnet.ca","https://www.sportsnet.ca","sport"},
                {"sympatico","Sympatico","https://www.sympatico.ca","https://www.sympatico.ca","news"},
                {"thechronicleherald","Chronicle Herald; The","https://www.thechronicleherald.ca","https://www.thechronicleherald.ca","news"},
                {"gazette","Gazette; The","https://montrealgazette.com","https://montrealgazette.com","news"},
                {"georgiastraight","Georgia Straight; The","https://www.straight.com","https://www.straight.com","news"},
                {"theglobeandmail","Globe and Mail; The","https://www.theglobeandmail.com","https://www.theglobeandmail.com","news"},
                {"thespec","Hamilton Spectator; The","https://www.thespec.com","https://www.thespec.com","news"},
                {"theprovince","Province; The","https://theprovince.com","https://theprovince.com","news"},
                {"therecord","Record; The","https://www.therecord.com","https://www.therecord.com","news"},
                {"starphoenix","StarPhoenix; The","https://thestarphoenix.com","https://thestarphoenix.com","news"},
                {"vancouversun","Vancouver Sun; The","https://vancouversun.com","https://vancouversun.com","news"},
                {"tjnews","Telegraph Journal","https://tj.news","https://tj.news","news"},
                {"tbnewswatch","Thunder Bay News","https://www.tbnewswatch.com","https://www.tbnewswatch.com","news"},
                {"timescolonist","Times-Colonist","https://www.timescolonist.com","https://www.timescolonist.com","news"},
                {"todayinbc","Today In BC","https://www.todayinbc.com","https://www.todayinbc.com","news"},
                {"torontolife","Toronto Life","https://torontolife.com","https://torontolife.com","news"},
                {"torontostar","Toronto Star","https://www.thestar.com","https://www.thestar.com","news"},
                {"torontosun","Toronto Sun","https://torontosun.com","https://torontosun.com","news"},
                {"tsn","TSN","https://www.tsn.ca","https://www.tsn.ca","sport"},
                {"vocm","VOCM","https://vocm.com","https://vocm.com","news"},
                {"theweathernetwork","Weather Network; The","https://www.theweathernetwork.com","https://www.theweathernetwork.com","news"},
                {"wellandtribune","Welland Tribune","https://www.wellandtribune.ca","https://www.wellandtribune.ca","news"},
                {"windsorstar","Windsor Star","https://windsorstar.com","https://windsorstar.com","news"},
                {"winnipeg","Winnipeg Free Press","https://www.winnipegfreepress.com","https://www.winnipegfreepress.com","news"},
                {"winnipegsun","Winnipeg Sun","https://winnipegsun.com","https://winnipegsun.com","news"},
                {"zdnet","ZDNet","https://www.zdnet.com","https://www.zdnet.com","tech"},
        };


        @Override
        public void onOpen(SQLiteDatabase db) { super.onOpen(db); } 


        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            Log.d("NewspapersDbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

            // Columns added by ALTER start NULL, so web url is filled from url and user rows are
            // marked favorite and not deleted.
            if(oldVersion <= 7) {
                db.execSQL("ALTER TABLE " + TABLE_NEWSPAPERS + " ADD " + KEY_ISFAV + " integer");
                db.execSQL("ALTER TABLE " + TABLE_NEWSPAPERS + " ADD " + KEY_WEB_URL + " text");
                db.execSQL("ALTER TABLE " + TABLE_NEWSPAPERS + " ADD " + KEY_ISDELETED + " integer");
                db.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_WEB_URL + " = " + KEY_URL);
                db.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_ISFAV + "=" + 1 + ", " + KEY_ISDELETED + "=" + 0 + " WHERE " + KEY_ADDEDBY + "='" + "user" + "'");
            }

            if(oldVersion <= 8) {
                db.execSQL("ALTER TABLE " + TABLE_NEWSPAPERS + " ADD " + KEY_ORDER + " integer");
            }
            if(oldVersion <= 9) {
                // Replaces each single quote in keys and names with a backtick.
                db.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_KEY + " = REPLACE(" + KEY_KEY + ",\"'\",\'`\')");
                db.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_NAME + " = REPLACE(" + KEY_NAME + ",\"'\",\'`\')");
            }

            // snapshot the app rows' counter, order, favorite and deleted state before wiping them
            Map<String, Integer> origCounters  = new HashMap<>();
            Map<String, Integer> origOrders    = new HashMap<>();
            Map<String, Integer> origFavs      = new HashMap<>();
            Map<String, Integer> origDels      = new HashMap<>();
            // Only app rows are snapshotted; user rows are not touched by the DELETE below.
            // Indexes read below follow this projection: 1 key, 5 favorite, 7 counter, 8 deleted,
            // 9 order.
            Cursor appRows = db.query(TABLE_NEWSPAPERS,
                    new String[]{KEY_ID, KEY_KEY, KEY_NAME, KEY_URL, KEY_TYPE,
                            KEY_ISFAV, KEY_ADDEDBY, KEY_COUNTER, KEY_ISDELETED, KEY_ORDER},
                    KEY_ADDEDBY + "='" + "app" + "'", null, null, null, null);
            if (appRows.moveToFirst()) {
                do {
                    String key     = appRows.getString(1);
                    int    counter = appRows.getInt(7);
                    int    ord     = appRows.getInt(9);
                    int    del     = appRows.getInt(8);
                    int    fav     = appRows.getInt(5);
                    // Databases upgrading from version 19 or older have their app favorites
                    // cleared instead of carried over.
                    if (oldVersion <= 19) fav = 0;
                    origCounters.put(key, counter);
                    origOrders.put(key, ord);
                    origDels.put(key, del);
                    origFavs.put(key, fav);
                } while (appRows.moveToNext());
            }
            appRows.close();

            // wipe app rows, reinsert them from SEED_DATA with the saved state, then renumber
            db.execSQL("DELETE FROM " + TABLE_NEWSPAPERS + " WHERE " + KEY_ADDEDBY + "='" + "app" + "'");
            insertSeedRows(db, origCounters, origOrders, origFavs, origDels);
            // Renumbering by the saved orders rather than by name keeps the user's arrangement:
            // kept rows stay in relative order and seeds new to this database, inserted at 9999,
            // go last.
            renumberByOrder(db);
        }
    }




    /**
     * Direct-use constructor; call open() before the plain query or edit methods.
     */
    public NewspapersDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Used when the system instantiates the provider; context stays null and onCreate() sets up
     * the helper.
     */
    public NewspapersDbAdapter() {

    }

    /**
     * Reads MAX(newspaper_order) over every row, deleted ones included, and passes it through
     * toInt so an out-of-range value throws instead of wrapping.
     */
    private int getMaxOrder() {
        int maxNewspaperOrderInDatabase;

        SQLiteStatement stmt = database.compileStatement("SELECT max(" + KEY_ORDER + ") FROM " + TABLE_NEWSPAPERS);
        maxNewspaperOrderInDatabase = toInt(stmt.simpleQueryForLong());
        stmt.close();
        return maxNewspaperOrderInDatabase;
    }

    /**
     * Example: 2147483648 casts to -2147483648, which differs from the long, so it throws; any
     * value within int range comes back unchanged.
     */
    public static int toInt(long value) {
        int result = (int) value;
        if (result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }

    /**
     * Swaps the row with this key with a neighbour: dir 1 moves it one place toward 1, dir 2 one
     * place away, bounded by 1 and the max order; any other dir, or a move past either end,
     * changes nothing. currentOrder comes from the caller and is not read from the row.
     */
    public void moveNewspaper(String newspaperID, int currentOrder, int dir) {
        int maxNewspaperOrderInDatabase = getMaxOrder();
        String key = escapeQuotes(newspaperID);
        if(dir == 1 && currentOrder > 1) {
            // The neighbour is moved by order before the target is moved by key; done the other
            // way round, the order-based statement would also match the target. Moving the key at
            // 3 up: the row at 2 becomes 3, then the key's row becomes 2.
            database.execSQL("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER + "=" + currentOrder
                    + " WHERE " + KEY_ORDER + "=" + (currentOrder-1) + " ");
            database.execSQL("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER + "=" + (currentOrder-1)
                    + " WHERE " + KEY_KEY + "=?", new Object[]{key});
        } else if(dir == 2 && currentOrder < maxNewspaperOrderInDatabase) {
            // Mirror of the upward case: the row at currentOrder+1 drops to currentOrder, then the
            // target takes currentOrder+1.
            database.execSQL("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER+ "=" + currentOrder
                    + " WHERE " + KEY_ORDER+ "=" + (currentOrder+1) + " ");
            database.execSQL("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER + "=" + (currentOrder+1)
                    + " WHERE " + KEY_KEY + "=?", new Object[]{key});
        }
    }

    // Moves the row at position ind to position n and shifts the rows between by one. For orders
    // 1..5 with ind=4 and n=2: orders from 2 up become 1,3,4,5,6, the moved row (now 5) is set to
    // 2, then orders from 5 up drop by one. Old rows 1..5 end as 1,3,4,2,5. Returns false as soon
    // as a step changes no row, and steps already run stay applied; the last step of a move from
    // the highest order has no row above it to shift.
    public boolean reorderNewspapers(Context context, int ind, int n) {

        int maxNewspaperOrderInDatabase = getMaxOrder();
        if(ind > n) {
            if (database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                + " SET " + KEY_ORDER + "=(" + KEY_ORDER + "+1)"
                + " WHERE " + KEY_ORDER + ">=" + n).executeUpdateDelete() < 1) return false;

                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER + "=" + (n)
                    + " WHERE " + KEY_ORDER + "=" + (ind+1) + " ").executeUpdateDelete() < 1) return false;

                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                    + " SET " + KEY_ORDER + "=" + KEY_ORDER + "-1"
                    + " WHERE " + KEY_ORDER + ">=" + (ind+1)).executeUpdateDelete() < 1
                    && ind < maxNewspaperOrderInDatabase) return false;

        } else {
            // Moving to the last position: the row at ind goes to n+1, above every other row, then
            // everything from ind up drops by one. For 1..5 with ind=2 and n=5, old rows 1..5 end
            // as 1,5,2,3,4.
            if(maxNewspaperOrderInDatabase == n) {
                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                        + " SET " + KEY_ORDER + "=" + (n+1)
                        + " WHERE " + KEY_ORDER + "=" + ind).executeUpdateDelete() < 1) return false;
                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                        + " SET " + KEY_ORDER+ "=" + KEY_ORDER + "-1"
                        + " WHERE " + KEY_ORDER+ ">=" + ind + " ").executeUpdateDelete() < 1) return false;
            } else {
                // Moving to a middle position: rows above n move up, the moved row takes the freed
                // n+1, then everything from ind up drops by one. For 1..5 with ind=2 and n=3, old
                // rows end as 1,3,2,4,5; with ind equal to n the three steps leave every order
                // unchanged.
                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                        + " SET " + KEY_ORDER + "=" + KEY_ORDER + "+1"
                        + " WHERE " + KEY_ORDER + ">" + n).executeUpdateDelete() < 1) return false;
                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                        + " SET " + KEY_ORDER + "=" + (n+1)
                        + " WHERE " + KEY_ORDER + "=" + (ind) + " ").executeUpdateDelete() < 1) return false;
                if(database.compileStatement("UPDATE " + TABLE_NEWSPAPERS
                        + " SET " + KEY_ORDER+ "=" + KEY_ORDER + "-1"
                        + " WHERE " + KEY_ORDER+ ">=" + ind).executeUpdateDelete() < 1) return false;
            }
        }

        // Broadcast back to the list

        if(context != null)
            context.getContentResolver().notifyChange(DATABASE_URI, null);

        return true;


    }

    /**
     * Sums counter over every row, deleted and user rows included, and casts the long straight to
     * int.
     */
    public int getTotalCounter() {
        SQLiteStatement stmt = database
                .compileStatement("select sum(" + KEY_COUNTER + ")"
                        + " from " + TABLE_NEWSPAPERS);
        int count = (int)stmt.simpleQueryForLong();
        stmt.close();
        return count;
    }

    /**
     * The key must exist, because isUserAdded reads the first row of its query.
     */
    public void removeNewspaper(String key) {
        key = escapeQuotes(key);

        if(isUserAdded(key)) {
            // close the order gap while the newspaper still exists so its order can be read
            closeOrderGap(key);
            database.delete(TABLE_NEWSPAPERS, KEY_KEY + "=?", new String[]{key});
        } else {
            // App rows stay in the table flagged deleted, where applyUpdates can restore them
            // through update action 4; the flag is set first and the hidden row keeps its old
            // order value after the rows above it shift down.
            database.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_ISDELETED + "=" + 1
                    + " WHERE " + KEY_KEY + "=?", new Object[]{key});
            closeOrderGap(key);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        database = dbHelper.getWritableDatabase();
        selection = escapeQuotes(selection);
        String where = KEY_KEY + "=?";

        // Close order gap before deleting/updating the row so closeGapAt can read its order
        dbHelper.closeGapAt(database, selection);

        if(isUserAdded(selection)) {
            database.delete(TABLE_NEWSPAPERS, where, new String[]{selection});
        } else {
            database.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " +
                    KEY_ISDELETED + "=1"
                    + " WHERE " + where, new Object[]{selection});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    public Cursor getFavoritesByName() {
        // Favorite flag 1 and not flagged deleted, case-insensitive by name; the "1" arguments
        // bind as text but compare as 1 against the integer columns, and a row whose deleted flag
        // is NULL fails the != test and is left out.
        return database.query(TABLE_NEWSPAPERS, COLUMNS, KEY_ISFAV + "=? AND " + KEY_ISDELETED + "!=?", new String[]{"1", "1"}, null, null, KEY_NAME + " COLLATE NOCASE");
    }

    public Cursor getFavoritesByUsage() {
        // Most-opened first; ties are sorted by name with the default case-sensitive collation.
        return database.query(TABLE_NEWSPAPERS, COLUMNS, KEY_ISFAV + "=? AND " + KEY_ISDELETED + "!=?", new String[]{"1", "1"}, null, null, "counter DESC, " + KEY_NAME);
    }

    public Cursor getFavoritesByOrder() {
        return database.query(TABLE_NEWSPAPERS, COLUMNS, KEY_ISFAV + "=? AND " + KEY_ISDELETED + "!=?", new String[]{"1", "1"}, null, null, KEY_ORDER + " COLLATE NOCASE");
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    public Cursor getAllByName(){
        // Every row not flagged deleted, app and user rows alike, case-insensitive by name.
        return database.query(TABLE_NEWSPAPERS,COLUMNS, KEY_ISDELETED + "!=?",new String[]{"1"},null,null,KEY_NAME+" COLLATE NOCASE");
    }

    public Cursor getAllByUsage(){
        return database.query(TABLE_NEWSPAPERS,COLUMNS, KEY_ISDELETED + "!=?",new String[]{"1"},null,null,"counter DESC, "+KEY_NAME);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        database = dbHelper.getWritableDatabase();
        // Shift existing rows up by 1 to make room at position 1
        dbHelper.shiftOrdersUp(database, 0);
        id = database.insert(TABLE_NEWSPAPERS, null, values);
        if (id <= 0) { throw new SQLException("Failed to insert row into " + uri); }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    public Cursor getAllByOrder() {
        return database.query(TABLE_NEWSPAPERS,COLUMNS, KEY_ISDELETED + "!=?",new String[]{"1"},null,null,KEY_ORDER+" COLLATE NOCASE");
    }

    public Cursor getNewspapersByType(String newspaperType){
        // "all" and "favorites" pick the methods above, and any other string is matched against
        // newspaper_type; Newspaper.sortMode "az" sorts by name, "usage" by counter, any other
        // value by newspaper_order. newspaperType must not be null.
        Log.d("GAZETELER_DEBUG", "fetchAllNewspapersWithType: "+newspaperType);
        if(newspaperType.equals("all"))
        {
            if(Newspaper.sortMode.equals("az"))
                return getAllByName();
            else if(Newspaper.sortMode.equals("usage"))
                return getAllByUsage();
            else
                return getAllByOrder();
        }
        else if(newspaperType.equals("favorites")) {
            if(Newspaper.sortMode.equals("az"))
                return getFavoritesByName();
            else if(Newspaper.sortMode.equals("usage"))
                return getFavoritesByUsage();
            else
                return getFavoritesByOrder();
        }
        else {
            String orderBy;
            if (Newspaper.sortMode.equals("az"))
                orderBy = KEY_NAME + " COLLATE NOCASE";
            else if (Newspaper.sortMode.equals("usage"))
                orderBy = "counter DESC, " + KEY_NAME + " COLLATE NOCASE";
            else
                orderBy = KEY_ORDER +", " + KEY_NAME + " COLLATE NOCASE";
        return database.query(TABLE_NEWSPAPERS, COLUMNS, KEY_ISDELETED + "!=? AND " + KEY_TYPE + "=?", new String[]{"1", newspaperType}, null, null, orderBy);
        }
    }


    public final void incrementCounter(String key) {
        // Adds one to counter for the key; an unknown key updates no row.
        key = escapeQuotes(key);
        database.execSQL("UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_COUNTER + "=" + KEY_COUNTER+"+1"
                + " WHERE " + KEY_KEY + "=?", new Object[]{key});
    }

    /**
     * True when addedby is "user". With no matching row moveToFirst fails and getString throws, so
     * the key must exist.
     */
    public boolean isUserAdded(String key){
        Cursor c = database.query(TABLE_NEWSPAPERS, new String[] { KEY_KEY, KEY_ADDEDBY},
                KEY_KEY + "=?",
                new String[] {key}, null, null, null);
        c.moveToFirst();
        if(c.getString(c.getColumnIndex(NewspapersDbAdapter.KEY_ADDEDBY)).equals("user")) {
            c.close();
            return true;
        }
        else {
            c.close();
            return false;
        }
    }

    public boolean hasFavorites() {
        // Does not look at the deleted flag, so a hidden favorite still makes this true.
        Cursor c = database.query(TABLE_NEWSPAPERS, new String[]{KEY_KEY}, KEY_ISFAV + " = 1", null, null, null, null);
        int count = c.getCount();
        c.close();
        return count >= 1;
    }

    // Only the helper is created here; the database opens on the first insert, query, update or delete.
    @Override
    public boolean onCreate() {
        dbHelper = new NewspaperDbHelper(getContext());
        return true;
    }


    /**
     * True only when a row with this key has the deleted flag 1; an unknown key gives false.
     */
    public boolean isDeleted(String key){
        Cursor c = database.query(TABLE_NEWSPAPERS, new String[] { KEY_KEY,KEY_NAME},
                KEY_KEY + "=? AND "+KEY_ISDELETED+"=?",
                new String[] {key,"1"}, null, null, null);

        int count = c.getCount();
        c.close();

        if(count > 0)
            return true;
        else
            return false;
    }

    /**
     * Matches the key whatever its deleted flag, so hidden rows count as existing.
     */
    public boolean exists(String newspaperID){
        Cursor c = database.query(TABLE_NEWSPAPERS, new String[] { KEY_KEY,KEY_NAME},
                KEY_KEY + "=?",
                new String[] {newspaperID}, null, null, null);

        int count = c.getCount();
        c.close();

        if(count > 0)
            return true;
        else
            return false;
    }

    /**
     * Builds a fresh helper from the constructor's context and opens a writable database into the
     * shared field; the no-arg constructor leaves that context null. Returns this for chaining.
     */
    public NewspapersDbAdapter open()  {
        dbHelper = new NewspaperDbHelper(context);
        database = dbHelper.getWritableDatabase();

        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        database = dbHelper.getReadableDatabase();

        final Cursor c = database.query(TABLE_NEWSPAPERS, projection, selection,
                selectionArgs, null, null, sortOrder);

        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }


    /**
     * Keys pass through this before being bound; a null argument throws NullPointerException.
     */
    public String escapeQuotes(String userentered)
    {
        return  userentered.replace("'", "'");
    }

    /**
     * Writes 1 or 0 into the favorite flag for the key; no change notification is sent.
     */
    public final void setFavorite(String key, boolean isFav) {
        int isFavorite = 0;
        if (isFav) isFavorite = 1;
        key = escapeQuotes(key);

        database.execSQL("UPDATE " + TABLE_NEWSPAPERS
                + " SET " + KEY_ISFAV + "=" + isFavorite
                + " WHERE " + KEY_KEY + "=?", new Object[]{key});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String key = "";
        int action = (Integer) values.get("action");
        database = dbHelper.getWritableDatabase();

        if(action == 1) {
            int currentOrder = (Integer) values.get(KEY_ORDER);
            key = (String) values.get("_id");
            moveNewspaper(key, currentOrder, 1);
        } else if(action == 2) {
            int currentOrder = (Integer) values.get(KEY_ORDER);
            key = (String) values.get("_id");
            moveNewspaper(key, currentOrder, 2);
        } else if(action == 3) {
            values.remove("action");
            database.update(TABLE_NEWSPAPERS, values, selection, selectionArgs);
        } else if(action == 4) {
            values.remove("action");
            // applyUpdates uses this to restore a hidden row: orders shift up, then the row is
            // written with deleted 0 and order 1, putting it at the top.
            dbHelper.shiftOrdersUp(database, 0);
            database.update(TABLE_NEWSPAPERS, values, selection, selectionArgs);
        }


        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    /**
     * Unlike closeGapAt, skips the update when the row's order is at or above the current maximum,
     * since nothing sits above it: at 5 of 1..5 nothing changes, at 2 rows 3..5 become 2..4. The
     * key must exist or simpleQueryForLong throws SQLiteDoneException.
     */
    public void closeOrderGap(String key)
    {
        int maxNewspaperOrderInDatabase = getMaxOrder();

        String orderQuery = "SELECT " + KEY_ORDER + " FROM " + TABLE_NEWSPAPERS + " WHERE " + KEY_KEY + "=?";

        SQLiteStatement orderQueryStatement = database.compileStatement(orderQuery);
        orderQueryStatement.bindString(1, key);
        long removedNewspaperOrder = orderQueryStatement.simpleQueryForLong();
        orderQueryStatement.close();

        if(removedNewspaperOrder < maxNewspaperOrderInDatabase) {
            String updateOrdersQuery = "UPDATE " + TABLE_NEWSPAPERS + " SET " + KEY_ORDER + "=" + KEY_ORDER + "-1" + " WHERE " + KEY_ORDER + ">" + removedNewspaperOrder + " ";
            database.execSQL(updateOrdersQuery);
        }
    }

    /**
     * Each string in updNodes describes one newspaper as comma-separated field=value pairs named
     * after table columns, such as "newspaper_key=cbc,newspaper_name=CBC". Per node it checks
     * exists and isDeleted on the key, then sends update action 3 for a live row, update action 4
     * for a hidden one, or an insert of a new app favorite. Requests go through the activity's
     * content resolver with DATABASE_URI. Returns the names of inserted or restored newspapers
     * joined by ", ".
     */
    public final String applyUpdates(Activity act, ArrayList<String> updNodes) {
        String namez = "";
        // the where clause carries over to the next node when that node has no newspaper_key
        String whereCond = "";
        String[] whereArgs = null;
        // Apply the changes
        String strNodeWhole;
        for (int l=0; l<updNodes.size(); l++) {
            int insertCond = 0;
            String valuez = "";
            String fieldz = "";
            boolean blNewspaperExists = false;
            boolean blNewspaperDeleted = false;
            ContentValues values = new ContentValues();
            strNodeWhole = updNodes.get(l);
            // Splitting on commas comes first, so a value holding a comma turns into a token of
            // its own; every token needs an '=' or reading index 1 throws, and the split limit of
            // 2 keeps any further '=' inside the value.
            StringTokenizer st = new StringTokenizer(strNodeWhole, ",");
            String sqlUpdate = "UPDATE " + NewspapersDbAdapter.TABLE_NEWSPAPERS + " SET ";
            while(st.hasMoreTokens())
            {
                String strNodePart = st.nextToken();

                String[] arrNodeTokens = strNodePart.split("=", 2);

                String node = arrNodeTokens[0];
                String value = arrNodeTokens[1];
                values.put(node, value);
                // Existence is known only once the key pair is read, so pairs that come before it
                // are handled as if the newspaper were new.
                if(node.equals("newspaper_key"))
                {
                    blNewspaperExists = exists(value);
                    blNewspaperDeleted = isDeleted(value);
                    whereCond = node+"=?";
                    whereArgs = new String[]{value};
                }
                if(blNewspaperDeleted==false&&blNewspaperExists == true){
                    sqlUpdate += node+"='"+value+"'"+",";
                }
                else
                {
                    valuez += "'" + value + "',";
                    fieldz += node+",";
                    // Names are collected only for pairs handled on the new-or-hidden side, so
                    // live rows add none.
                    if(node.equals("newspaper_name"))
                        namez += value+", ";
                }
            }
            if(blNewspaperDeleted==false &&blNewspaperExists == true){
                values.put(KEY_ISDELETED, 0);
                insertCond = 3;
            } else if(blNewspaperDeleted==true &&blNewspaperExists == true){
                values.put(KEY_ISDELETED, 0);
                values.put(KEY_ORDER, 1);
                insertCond = 4;
            }
            else {
                // New row: marked as an app row and a favorite, not deleted, zero counter and
                // order 1; insert() makes room at the top before writing it.
                fieldz +=KEY_ADDEDBY+","+KEY_ISFAV+","+KEY_ISDELETED;
                valuez +="'"+"app"+"',1,0";
                values.put(KEY_ADDEDBY, "app");
                values.put(KEY_COUNTER, 0);
                values.put(KEY_ISFAV, 1);
                values.put(KEY_ISDELETED, 0);
                values.put(KEY_ORDER, 1);
                insertCond = 0;
            }
            if(insertCond!=0) {
                values.put("action", insertCond);
                // whereCond and whereArgs come from this node's key, or from the last earlier node
                // that had one.
                act.getContentResolver().update(NewspapersDbAdapter.DATABASE_URI, values, whereCond, whereArgs);
            }
            else
            {
                act.getContentResolver().insert(NewspapersDbAdapter.DATABASE_URI, values);
            }
        }
        // Example: names "CBC, CTV, " trim to "CBC, CTV," and the last character is cut, giving
        // "CBC, CTV"; with no names the empty string is returned.
        namez = namez.trim();
        if (namez.length() > 0)
            namez = namez.substring(0, namez.length() - 1);
        return namez;
    }

}
