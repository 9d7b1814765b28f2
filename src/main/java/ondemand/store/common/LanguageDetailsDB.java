/*
 * Keeps a single shared helper over a one-row SQLite table; set_language_id replaces the row and
 * get_language_id reads it back.
 */
package ondemand.store.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the chosen language id in a one-row table. get_language_id gives "1" when none is stored.
 */
public class LanguageDetailsDB extends SQLiteOpenHelper {

    private static LanguageDetailsDB instance;

    /**
     * Synchronized lazy creation gives one helper per process. Using the application context keeps
     * the helper from holding an activity.
     */
    public static synchronized LanguageDetailsDB getInstance(Context context) {
        if (instance == null) {
            instance = new LanguageDetailsDB(context.getApplicationContext());
        }
        return instance;
    }

    private LanguageDetailsDB(Context context) {
        super(context, "language_details.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE language_details (language_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String get_language_id() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT language_id FROM language_details LIMIT 1", null);
        try {
            // On an empty table the cursor has no first row, so the fixed default "1" is returned.
            return cursor.moveToFirst() ? cursor.getString(0) : "1";
        } finally {
            cursor.close();
        }
    }

    public void set_language_id(String languageId) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting before inserting keeps the table at one row at most.
        db.delete("language_details", null, null);
        db.execSQL("INSERT INTO language_details (language_id) VALUES (?)", new Object[]{languageId});
    }
}
