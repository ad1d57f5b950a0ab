/*
 * Opens a local SQLite database at schema version 1 whose name, column names and SQL statements
 * are held as encoded arrays and rebuilt at runtime by decode. onCreate runs one decoded
 * statement. onUpgrade runs a second decoded statement and then calls onCreate. The projection
 * array is shared with DownloadCacheStore, which passes it to its queries.
 */
package com.ss.android.downloadlib.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Packed character data for the class's strings. Each string sits in its own fixed index range
     * and is recovered only when decode gets that range with its matching key.
     */
    private static short[] encoded = {3856, 3878, 3883, 4097, 4100, 4159, 4105, 4100, 6724, 6739, 6727, 6761, 6751, 6738, 448,
            477, 473, 465, 6461, 6450, 6455, 6461, 6453, 6401, 6459, 6440, 6459, 6448, 6442, 29251, 29266, 29253, 29249,
            29268, 29253, 29216, 29268, 29249, 29250, 29260, 29253, 29216, 29257, 29254, 29216, 29262, 29263, 29268,
            29216, 29253, 29272, 29257, 29267, 29268, 29267, 29216, 29283, 29292, 29289, 29283, 29291, 29279, 29285,
            29302, 29285, 29294, 29300, 29224, 29279, 29289, 29284, 29216, 29257, 29262, 29268, 29253, 29255, 29253,
            29266, 29216, 29264, 29266, 29257, 29261, 29249, 29266, 29273, 29216, 29259, 29253, 29273, 29216, 29249,
            29269, 29268, 29263, 29257, 29262, 29251, 29266, 29253, 29261, 29253, 29262, 29268, 29228, 29281, 29284,
            29279, 29289, 29284, 29216, 29257, 29262, 29268, 29253, 29255, 29253, 29266, 29228, 29298, 29285, 29297,
            29279, 29289, 29284, 29216, 29268, 29253, 29272, 29268, 29228, 29300, 29289, 29293, 29285, 29216, 29257,
            29262, 29268, 29253, 29255, 29253, 29266, 29225, -27564, -27582, -27553, -27584, -27600, -27580, -27567,
            -27566, -27556, -27563, -27600, -27559, -27562, -27600, -27563, -27576, -27559, -27581, -27580, -27581,
            -27600, -27533, -27524, -27527, -27533, -27525, -27569, -27531, -27546, -27531, -27522, -27548};
    /**
     * Four column names, built once at class load from the consecutive ranges 0-3, 3-8, 8-14 and
     * 14-18, so they are 3, 5, 6 and 4 characters long.
     */
    static final String[] projection = {decode(0, 3, 3919), decode(3, 8, 4192), decode(8, 14, 6710), decode(14, 18, 436)};

    // XOR-decodes encoded[start, end) with the given key
    private static String decode(int start, int end, int key) {
        // The result length is end minus start, so decode(0, 3, k) yields three characters. An
        // empty range gives an empty string, and start greater than end makes the array size
        // negative and throws.
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            // The short is widened, XORed with the key and cast back to a 16-bit char, so negative
            // entries and negative keys combine bit for bit.
            cArr[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cArr);
    }

    public DatabaseHelper(Context context) {
        // Passes a null cursor factory and version 1. Raising the version number is what makes the
        // framework call onUpgrade on an existing database.
        super(context, decode(18, 29, 6494), null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(decode(29, 145, 29184));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(decode(145, 177, -27632));
        // An upgrade ends with the same creation step that a fresh database runs.
        onCreate(db);
    }
}
