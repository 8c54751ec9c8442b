/*
 * Caches message JSON in msg.db keyed by message id, with insert, lookup and wipe-all operations.
 * A single instance, built on the first getInstance call, holds one MsgDbHelper, and each method
 * opens and closes the database per call.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briterel.wtsbxw.WtsApp;

/**
 * 消息持久化
 */
public class MsgStore {
    private MsgDbHelper dbHelper;

    public static MsgStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MsgStore() {
        dbHelper = new MsgDbHelper(WtsApp.getInstance().getApplicationContext());
    }

    /**
     * Always inserts; msgId is not unique, so repeated saves of one id add rows rather than
     * replace.
     */
    public void saveMsg(String msgId, String json) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("msgId", msgId);
            values.put("json", json);
            db.insert("msg", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Removes every row in one statement; on failure the error is only printed.
     */
    public void clearMsgs() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.execSQL("delete from msg");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Yields the json of the first row with this msgId, or null when none exists or the query
     * fails.
     */
    public String getMsgJson(String msgId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from msg where msgId=?", new String[]{msgId});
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
     * JVM class initialisation builds INSTANCE once, on first access through getInstance.
     */
    static class InstanceHolder {
        private static MsgStore INSTANCE = new MsgStore();
    }
}
