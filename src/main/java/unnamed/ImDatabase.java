/*
 * Stores IM data in one SQLite file. Each table keeps a few key columns and the whole entity as
 * Gson JSON in "json". save() writes a row by inserting or replacing it on its primary key.
 * query() and queryOne() run raw SQL and turn the first selected column back into objects, and
 * init() must run before any of these.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM SDK's local store: one SQLite database. Rows keep their look-up keys in columns and the
 * entity itself as Gson JSON in "json".
 */
public class ImDatabase extends SQLiteOpenHelper {

    public static final Gson GSON = new Gson();

    /**
     * Null until init(), so db() before init() throws a NullPointerException.
     */
    private static ImDatabase instance;

    private ImDatabase(Context context) {
        super(context, "im.db", null, 1);
    }

    /** Opens the store; AppSession.init calls it. */
    static synchronized void init(Context context) {
        instance = new ImDatabase(context);
    }

    /**
     * SQLiteOpenHelper opens the database once and caches it, running onCreate the first time the
     * file is created.
     */
    public static SQLiteDatabase db() {
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Messages are unique per chat and fp; the other columns exist so queries can filter and
        // sort without parsing JSON.
        db.execSQL("CREATE TABLE messages (chat_id TEXT NOT NULL, fp TEXT NOT NULL, s_msg_id TEXT, "
                + "local_send_time INTEGER, message_type INTEGER, from_real_uid TEXT, "
                + "json TEXT, PRIMARY KEY (chat_id, fp))");
        db.execSQL("CREATE TABLE group_members (chat_id TEXT NOT NULL, uid TEXT NOT NULL, json TEXT, PRIMARY KEY (chat_id, uid))");
        // These tables put the user's uid first in the key, so each signed-in account keeps its
        // own rows; drafts and stickers are not split by user.
        db.execSQL("CREATE TABLE conversations (uid TEXT NOT NULL, peer_uid TEXT NOT NULL, update_time INTEGER, json TEXT, PRIMARY KEY (uid, peer_uid))");
        db.execSQL("CREATE TABLE last_messages (uid TEXT NOT NULL, chat_id TEXT NOT NULL, json TEXT, PRIMARY KEY (uid, chat_id))");
        db.execSQL("CREATE TABLE contacts (uid TEXT NOT NULL, friend_uid TEXT NOT NULL, json TEXT, PRIMARY KEY (uid, friend_uid))");
        db.execSQL("CREATE TABLE groups (uid TEXT NOT NULL, group_id TEXT NOT NULL, json TEXT, PRIMARY KEY (uid, group_id))");
        db.execSQL("CREATE TABLE drafts (chat_id TEXT PRIMARY KEY, json TEXT)");
        db.execSQL("CREATE TABLE stickers (id TEXT PRIMARY KEY, add_time INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The "json" column of every row the query returns, read as type. */
    public static <T> List<T> query(Class<T> type, String sql, String... args) {
        List<T> list = new ArrayList<>();
        // The query must select the json column first, since only column 0 is read.
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                list.add(GSON.fromJson(cursor.getString(0), type));
            }
        }
        return list;
    }

    public static <T> T queryOne(Class<T> type, String sql, String... args) {
        List<T> list = query(type, sql, args);
        // Every matching row is still parsed; null means the query returned none.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Inserts or replaces the row with these key columns (name, value, ...) and the entity's JSON. */
    public static void save(String table, Object entity, String... keyValues) {
        ContentValues values = new ContentValues();
        // Arguments come in name, value pairs, e.g. save("drafts", draft, "chat_id", id); an odd
        // count throws.
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        values.put("json", GSON.toJson(entity));
        // A replace deletes the conflicting row and inserts a new one, so any column not passed
        // here ends up empty.
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
