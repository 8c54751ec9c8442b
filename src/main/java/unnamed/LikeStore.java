/*
 * Keeps like records as JSON strings keyed by id in like.db and reads them back. One lazily built
 * instance wraps a LikeDbHelper, and each call opens and closes the database itself.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briterel.wtsbxw.WtsApp;

/**
 * 点赞持久化
 */
public class LikeStore {
    private LikeDbHelper dbHelper;

    public static LikeStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private LikeStore() {
        dbHelper = new LikeDbHelper(WtsApp.getInstance().getApplicationContext());
    }

    /**
     * Every call inserts a new row; likeId has no unique constraint, so saving the same id twice
     * leaves two rows.
     */
    public void saveLike(String msgId, String json) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("likeId", msgId);
            values.put("json", json);
            db.insert("likes", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Returns the json of the first matching row, or null when nothing matches or the query
     * throws; with duplicate ids and no ORDER BY, which row is first is not fixed.
     */
    public String getLikeJson(String msgId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from likes where likeId=?", new String[]{msgId});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex("json"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * INSTANCE is built when this class is first touched, on the first getInstance call, and JVM
     * class initialisation makes that happen once.
     */
    static class InstanceHolder {
        private static LikeStore INSTANCE = new LikeStore();
    }
}
