/*
 * Opens the local SQLite file msg.db at schema version 1 and, on first creation, builds its msg
 * table, which pairs a msgId string with JSON text.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MsgDbHelper extends SQLiteOpenHelper {

    public MsgDbHelper(Context context) {
        super(context, "msg.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table msg(id integer primary key autoincrement,msgId text,json text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
