/*
 * Keeps a small SQLite log of records keyed by a positive id plus one string field taken from a
 * JSON payload, and answers whether such a record falls inside a 14-day window. The lazily created
 * singleton opens the database once through DatabaseHelper. If that fails, the field stays null
 * and each database method quietly does nothing. saveRecord inserts a row stamped with the current
 * time and then calls deleteRecord to prune that id's rows against the same cutoff, which
 * hasRecord also queries with. Two global settings flags tell callers whether to use the check at
 * all.
 */
package com.ss.android.downloadlib.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.log.AdLogger;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import org.json.JSONObject;

public class DownloadCacheStore {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile DownloadCacheStore instance;
    private static short[] encoded = {5386, 5413, 5408, 5418, 5410, 5388, 5439, 5420, 5415, 5437, 5377, 5420, 5413, 5433,
            5420, 5435, 4037, 4050, 4038, 4072, 4062, 4051, 5185, 5212, 5208, 5200, 5141, 5129, 5141, 5130, 5141, 5236,
            5243, 5233, 5141, 5204, 5201, 5226, 5212, 5201, 5141, 5128, 5141, 5130, 5141, 5236, 5243, 5233, 5141, 5191,
            5200, 5188, 5226, 5212, 5201, 5141, 5128, 5141, 5130, 7205, 7210, 7215, 7205, 7213, 7193, 7203, 7216, 7203,
            7208, 7218, 8380, 8363, 8383, 8337, 8359, 8362, 2015, 2010, 2017, 2007, 2010, 487, 506, 510, 502, 273, 286,
            283, 273, 281, 301, 279, 260, 279, 284, 262, 4933, 4938, 4943, 4933, 4941, 4985, 4931, 4944, 4931, 4936,
            4946, 4985, 4949, 4945, 4943, 4946, 4933, 4942, 413, 394, 414, 432, 390, 395, 5101, 5104, 5108, 5116, 5049,
            5031, 5049, 5030, 5049, 5080, 5079, 5085, 5049, 5112, 5117, 5062, 5104, 5117, 5049, 5028, 5049, 5030, 5049,
            5080, 5079, 5085, 5049, 5099, 5116, 5096, 5062, 5104, 5117, 5049, 5028, 5049, 5030, 2533, 2538, 2543, 2533,
            2541, 2521, 2531, 2544, 2531, 2536, 2546, 6851, 6860, 6857, 6851, 6859, 6911, 6853, 6870, 6853, 6862, 6868,
            6911, 6867, 6871, 6857, 6868, 6851, 6856};
    /**
     * Stays null when getWritableDatabase threw. Each method checks that it is non-null and open
     * before using it.
     */
    private SQLiteDatabase database;

    // XOR-decodes encoded[start, end) with the given key
    private static String decode(int start, int end, int key) {
        char[] cArr = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            cArr[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(cArr);
    }

    private DownloadCacheStore() {
        SQLiteOpenHelper databaseHelper = new DatabaseHelper(AdDownloadHost.getContext());
        try {
            // Opening for writing may create the file and run DatabaseHelper.onCreate. Any failure
            // is reported through AdLogger instead of being thrown, which leaves the store inert.
            this.database = databaseHelper.getWritableDatabase();
        } catch (Throwable e) {
            AdLogger.getInstance().reportException(e, decode(0, 16, 5449));
        }
    }

    public static DownloadCacheStore getInstance() {
        // The unsynchronized test avoids locking after the first call. The second test inside the
        // lock stops two threads that both saw null from each constructing an instance.
        if (instance == null) {
            synchronized (DownloadCacheStore.class) {
                if (instance == null) {
                    instance = new DownloadCacheStore();
                }
            }
        }
        return instance;
    }

    public boolean isRecordCheckEnabled() {
        // True only when the global setting is exactly 1. A missing key defaults to 0.
        return DownloadSetting.obtainGlobal().optInt(decode(96, 114, 4902), 0) == 1;
    }

    public boolean isRecordCheckStrict() {
        // Reads a different key from isRecordCheckEnabled and requires the value 2. The default of
        // 0 means false.
        return DownloadSetting.obtainGlobal().optInt(decode(168, 186, 6816), 0) == 2;
    }

    // Removes this id's entries that are older than 14 days
    private void deleteRecord(long id, String json) {
        SQLiteDatabase sQLiteDatabase = this.database;
        // Returns silently for a closed or missing database, a non-positive id or empty JSON.
        if (sQLiteDatabase != null && sQLiteDatabase.isOpen() && id > 0 && !TextUtils.isEmpty(json)) {
            try {
                // Unparseable JSON throws JSONException, which is caught below and only printed.
                String optString = new JSONObject(json).optString(decode(16, 22, 4023));
                if (TextUtils.isEmpty(optString)) {
                    return;
                }
                // The cutoff is now minus 1209600000 ms, which is 14 × 24 × 3600 × 1000. The three
                // where arguments are the cutoff, the id and the extracted field, in that order.
                this.database.delete(decode(59, 70, 7238), decode(22, 59, 5173), new String[]{String.valueOf(System.currentTimeMillis() - 1209600000L), String.valueOf(id), optString});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasRecord(long id, String json) {
        SQLiteDatabase sQLiteDatabase = this.database;
        // Any invalid input or unusable database answers false instead of throwing.
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen() || id <= 0 || TextUtils.isEmpty(json)) {
            return false;
        }
        Cursor cursor = null;
        try {
            try {
                String optString = new JSONObject(json).optString(decode(114, 120, 495));
                if (TextUtils.isEmpty(optString)) {
                    return false;
                }
                // Uses the same cutoff and argument order as deleteRecord. For example, at now =
                // 2000000000000 the first argument is 1998790400000.
                cursor = this.database.query(decode(157, 168, 2438), DatabaseHelper.projection, decode(120, 157, 5017), new String[]{String.valueOf(System.currentTimeMillis() - 1209600000L), String.valueOf(id), optString}, null, null, null, null);
                // Only the row count matters. A JSON or database error is printed and answered as
                // false, and the finally block closes the cursor on every path that opened one.
                return cursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void saveRecord(long id, String json) {
        // One decoded key names both the JSON field that is read and the column that is written,
        // so the two stay in step.
        String key = decode(70, 76, 8398);
        SQLiteDatabase sQLiteDatabase = this.database;
        if (sQLiteDatabase == null || !sQLiteDatabase.isOpen() || id <= 0 || TextUtils.isEmpty(json)) {
            return;
        }
        try {
            String optString = new JSONObject(json).optString(key);
            if (TextUtils.isEmpty(optString)) {
                return;
            }
            ContentValues contentValues = new ContentValues();
            // Each row holds the id, the extracted field and the insert time in milliseconds.
            // SQLiteDatabase.insert returns -1 on failure rather than throwing, so a failed insert
            // goes unnoticed here.
            contentValues.put(decode(76, 81, 1982), Long.valueOf(id));
            contentValues.put(key, optString);
            contentValues.put(decode(81, 85, 403), Long.valueOf(System.currentTimeMillis()));
            this.database.insert(decode(85, 96, 370), null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pruning runs after the insert attempt, even when it threw. deleteRecord repeats the
        // input checks and the JSON parse on its own.
        deleteRecord(id, json);
    }
}
