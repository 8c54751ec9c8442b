/*
 * Opens the local SQLite file like.db at schema version 1 and, on first creation, builds its likes
 * table, which pairs a likeId string with JSON text.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LikeDbHelper extends SQLiteOpenHelper {

    public LikeDbHelper(Context context) {
        super(context, "like.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table likes(id integer primary key autoincrement,likeId text,json text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
