/*
 * Reads, bulk-inserts and deletes rows through the Android ContentResolver, picking a content URI
 * from an integer type code. Every URI, column name, selection and log text is rebuilt at runtime
 * by decodeString. It XORs a slice of the shared static short array with a key. The static tag
 * fields are built the same way when the class loads. Callers build the class with a Context and
 * then call queryValue, bulkInsertValues or deleteRows. Each of these returns null or false when
 * the type code has no URI or the resolver call fails.
 */
package org.dranetix.com.vivo.identifier;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DataBaseOperation {
    /**
     * Consecutive slices of this array are read only together with their own start, end and key.
     * Inserting or removing an entry therefore shifts every later slice, and each offset passed to
     * decodeString would need to move with it.
     */
    private static short[] encodedChars = new short[]{8253, 8230, 8248, 8244, 8248, 8239, 8224, 8244, 8239, 8233, 5433, 5429, 5428, 5422, 5439, 5428, 5422
            , 5472, 5493, 5493, 5433, 5429, 5431, 5492, 5420, 5427, 5420, 5429, 5492, 5435, 5432, 5439, 5492, 5439, 5410, 5427, 5438, 5439, 5428, 5422,
            5427, 5436, 5427, 5439, 5416, 5493, 5437, 5423, 5427, 5438, 5534, 5522, 5523, 5513, 5528, 5523, 5513, 5575, 5586, 5586, 5534, 5522, 5520, 5587,
            5515, 5524, 5515, 5522, 5587, 5515, 5520, 5518, 5587, 5556, 5529, 5549, 5519, 5522, 5515, 5524, 5529, 5528, 5519, 5586, 5556, 5529, 5528, 5523,
            5513, 5524, 5531, 5524, 5528, 5519, 5556, 5529, 5586, 5554, 5564, 5556, 5561, 5550, 5545, 5564, 5545, 5544, 5550, 5538, 8093, 8081, 8080, 8074,
            8091, 8080, 8074, 8132, 8145, 8145, 8093, 8081, 8083, 8144, 8072, 8087, 8072, 8081, 8144, 8072, 8083, 8077, 8144, 8119, 8090, 8110, 8076, 8081,
            8072, 8087, 8090, 8091, 8076, 8145, 8119, 8090, 8091, 8080, 8074, 8087, 8088, 8087, 8091, 8076, 8119, 8090, 8145, 8107, 8122, 8119, 8122, 8614,
            8618, 8619, 8625, 8608, 8619, 8625, 8703, 8682, 8682, 8614, 8618, 8616, 8683, 8627, 8620, 8627, 8618, 8683, 8627, 8616, 8630, 8683, 8588, 8609,
            8597, 8631, 8618, 8627, 8620, 8609, 8608, 8631, 8682, 8588, 8609, 8608, 8619, 8625, 8620, 8611, 8620, 8608, 8631, 8588, 8609, 8682, 8580, 8580,
            8588, 8577, 8602, 7629, 7617, 7616, 7642, 7627, 7616, 7642, 7572, 7553, 7553, 7629, 7617, 7619, 7552, 7640, 7623, 7640, 7617, 7552, 7640, 7619,
            7645, 7552, 7655, 7626, 7678, 7644, 7617, 7640, 7623, 7626, 7627, 7644, 7553, 7655, 7626, 7627, 7616, 7642, 7623, 7624, 7623, 7627, 7644, 7655,
            7626, 7553, 7672, 7663, 7655, 7658, 7665, 243, 255, 254, 228, 245, 254, 228, 170, 191, 191, 243, 255, 253, 190, 230, 249, 230, 255, 190, 230, 253,
            227, 190, 217, 244, 192, 226, 255, 230, 249, 244, 245, 226, 191, 217, 244, 245, 254, 228, 249, 246, 249, 245, 226, 217, 244, 191, 223, 209, 217,
            212, 6552, 6543, 6530, 6555, 6539, 6913, 6934, 6919, 6918, 6913, 6941, 6995, 6928, 6918, 6913, 6912, 6940, 6913, 6995, 6938, 6912, 6995, 6941,
            6918, 6943, 6943, 7007, 6913, 6934, 6919, 6918, 6913, 6941, 2224, 2215, 2230, 2231, 2224, 2220, 2274, 2209, 2231, 2224, 2225, 2221, 2224, 2274,
            2219, 2225, 2274, 2215, 2224, 2224, 2221, 2224, 4067, 4088, 4070, 4074, 4070, 4081, 4094, 4074, 4081, 4087, 9052, 9040, 9041, 9035, 9050, 9041,
            9035, 8965, 8976, 8976, 9052, 9040, 9042, 8977, 9033, 9046, 9033, 9040, 8977, 9033, 9042, 9036, 8977, 9078, 9051, 9071, 9037, 9040, 9033, 9046,
            9051, 9050, 9037, 8976, 9078, 9051, 9050, 9041, 9035, 9046, 9049, 9046, 9050, 9037, 9078, 9051, 8976, 9072, 9086, 9078, 9083, 9085, 9075, 9086,
            9084, 9076, 9056, 7193, 7176, 7178, 7170, 7176, 7182, 7180, 7207, 7176, 7172, 7180, 7252, 7254, 7241, 7176, 7175, 7181, 7241, 7196, 7168, 7181,
            7252, 7254, 705, 704, 713, 704, 721, 704, 671, 1762, 1781, 1764, 1765, 1762, 1790, 1712, 1780, 1781, 1788, 1781, 1764, 1781, 1712, 1785, 1763,
            1712, 1781, 1762, 1762, 1791, 1762, 3030, 3021, 3027, 3039, 3027, 3012, 3019, 3039, 3012, 3010, 709, 713, 712, 722, 707, 712, 722, 668, 649, 649,
            709, 713, 715, 648, 720, 719, 720, 713, 648, 720, 715, 725, 648, 751, 706, 758, 724, 713, 720, 719, 706, 707, 724, 649, 751, 706, 707, 712, 722,
            719, 704, 719, 707, 724, 751, 706, 649, 757, 754, 743, 754, 751, 757, 754, 751, 741, 757, 761, 4049, 4061, 4060, 4038, 4055, 4060, 4038, 3976,
            3997, 3997, 4049, 4061, 4063, 3996, 4036, 4059, 4036, 4061, 3996, 4036, 4063, 4033, 3996, 4091, 4054, 4066, 4032, 4061, 4036, 4059, 4054, 4055,
            4032, 3997, 4091, 4054, 4055, 4060, 4038, 4059, 4052, 4059, 4055, 4032, 4091, 4054, 3997, 4093, 4083, 4091, 4086, 4080, 4094, 4083, 4081, 4089,
            4077, 7290, 7293, 7264, 7286, 7265, 7271, 7209, 2558, 2537, 2552, 2553, 2558, 2530, 2476, 2533, 2530, 2559, 2537, 2558, 2552, 2476, 2533, 2559,
            2476, 2537, 2558, 2558, 2531, 2558, 1764, 1791, 1761, 1773, 1761, 1782, 1785, 1773, 1782, 1776, 2948, 2952, 2953, 2963, 2946, 2953, 2963, 3037,
            3016, 3016, 2948, 2952, 2954, 3017, 2961, 2958, 2961, 2952, 3017, 2961, 2954, 2964, 3017, 2990, 2947, 2999, 2965, 2952, 2961, 2958, 2947, 2946,
            2965, 3016, 2990, 2947, 2946, 2953, 2963, 2958, 2945, 2958, 2946, 2965, 2990, 2947, 3633, 3645, 3644, 3622, 3639, 3644, 3622, 3688, 3709, 3709,
            3633, 3645, 3647, 3708, 3620, 3643, 3620, 3645, 3708, 3635, 3632, 3639, 3708, 3639, 3626, 3643, 3638, 3639, 3644, 3622, 3643, 3636, 3643, 3639,
            3616, 3709, 3637, 3623, 3643, 3638, 4811, 4828, 4817, 4808, 4824, 1096, 1094, 1102, 1091, 6898, 6898, 6906, 6903, 8661, 8642, 8650, 8647, 2535,
            2537, 2529, 2540, 2538, 2532, 2537, 2539, 2531, 9403, 9397, 9405, 9392, 9383, 9376, 9397, 9376, 9377, 9383, 849, 854, 835, 854, 843, 849, 854,
            843, 833, 849, 7727, 7742, 7731, 7742};
    /**
     * Static fields are initialized in textual order, so these calls run after encodedChars is
     * assigned. Placed above it, decodeString would read a null array and class initialization
     * would fail.
     */
    private static String TAG_A=decodeString(642,652,1714);
    private static String TAG_B=decodeString(652,698,3047);
    private static String TAG_C=decodeString(698,738,3666);
    private static String TAG_D=decodeString(738,743,4797);
    private static String TAG_E=decodeString(743,747,1031);
    private static String TAG_F=decodeString(747,751,6835);
    private static String TAG_G=decodeString(751,755,8579);
    private static String TAG_H=decodeString(755,764,2472);
    private static String TAG_I=decodeString(764,774,9460);
    private static String TAG_J=decodeString(774,784,770);
    private static String TAG_S=decodeString(784,788,7802);
    /**
     * Type codes for the switches below. A method whose switch doesn't list a code leaves uri null
     * and returns its failure value, so the valid codes differ per method.
     */
    private static final int URI_TYPE_0 = 0;
    private static final int URI_TYPE_1 = 1;
    private static final int URI_TYPE_2 = 2;
    private static final int URI_TYPE_3 = 3;
    private static final int URI_TYPE_4 = 4;
    private static final int URI_TYPE_5 = 5;
    private static final int URI_TYPE_6 = 6;
    private static final int URI_TYPE_7 = 7;
    /**
     * Used here only to get the ContentResolver for each call; the caller owns its lifetime.
     */
    private Context context;
    DataBaseOperation(Context context) {
        this.context = context;
    }

    /**
     * 插入数据库
     */
    boolean bulkInsertValues(int type, String packageName, ContentValues[] cvArr) {
        Uri uri = null;
        // The log tag is decoded on every call and used only for this method's own messages.
        String TAG = decodeString(488,498,2944);
        // Only codes 6 and 7 give a URI here, and both append packageName to a decoded base. A
        // null packageName is joined as the text "null" rather than rejected.
        switch (type) {
            case URI_TYPE_6:
                uri = Uri.parse(decodeString(556,613,4018) + packageName);
                break;
            case URI_TYPE_7:
                uri = Uri.parse(decodeString(498,556,678) + packageName);
                break;
        }
        if (uri == null) {
            return false;
        }
        try {
            // bulkInsert returns how many rows the provider reports inserting from cvArr.
            int insertNum = context.getContentResolver().bulkInsert(uri, cvArr);
            Log.d(TAG, decodeString(613,620,7187) + insertNum);
            // A count of zero counts as failure, just like an exception. For example, 3 rows
            // inserted returns true and 0 rows returns false.
            if (0 != insertNum) {
                return true;
            }
        } catch (Exception e) {
            // Any exception from the resolver is logged and swallowed, so the caller sees false
            // instead of a throw.
            Log.e(TAG, decodeString(620,642,2444));
        }
        return false;
    }

    /**
     * 查询数据库
     */
    String queryValue(int type, String packageName) {
        Uri uri = null;
        String value = null;
        String TAG = decodeString(0,10,8299);
        // Codes 0, 3 and 5 use a fixed URI and ignore packageName, while codes 1, 2 and 4 append
        // it. Codes 6 and 7 match nothing here and yield null.
        switch (type) {
            case URI_TYPE_0:
                uri = Uri.parse(decodeString(263,314,144));
                break;
            case URI_TYPE_1:
                uri = Uri.parse(decodeString(211,263,7598) + packageName);
                break;
            case URI_TYPE_2:
                uri = Uri.parse(decodeString(159,211,8645) + packageName);
                break;
            case URI_TYPE_3:
                uri = Uri.parse(decodeString(108,159,8190));
                break;
            case URI_TYPE_4:
                uri = Uri.parse(decodeString(50,108,5629) + packageName);
                break;
            case URI_TYPE_5:
                uri = Uri.parse(decodeString(10,50,5466));
                break;
        }
        if (uri == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Null projection, selection, arguments and sort order ask the provider for all
            // columns of every row in its default order.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                // Only the first row is read and later rows are ignored. An empty cursor leaves
                // value null.
                if (cursor.moveToNext()) {
                    // The column is found by a decoded name. If the lookup or read throws, control
                    // jumps to the catch before the assignment and value stays null.
                    value = cursor.getString(cursor.getColumnIndex(decodeString(314,319,6638)));
                }
            } else {
                Log.d(TAG, decodeString(319,347,7027));
            }
        } catch (Exception e) {
            Log.e(TAG, decodeString(347,369,2242));
        } finally {
            // The finally block closes the cursor on every path, including after an exception, so
            // it is never left open.
            if (cursor != null) {
                cursor.close();
            }
        }
        // A null result can mean an unknown type, a null cursor, no rows or a caught failure, and
        // the caller cannot tell these apart.
        return value;
    }

    /**
     * 删除数据
     */
    boolean deleteRows(int type, String packageName, String tag, String value) {
        Uri uri = null;
        String TAG = decodeString(369,379,4021);
        // Only code 6 builds a URI for deletion; every other code returns false at once.
        switch (type) {
            case URI_TYPE_6:
                uri = Uri.parse(decodeString(379,436,9023) + packageName);
                break;
        }
        if (uri == null) {
            return false;
        }

        try {
            // selectionArgs bind in array order, so swapping tag and value would change which
            // placeholder of the decoded selection each one fills.
            int deletedRows = context.getContentResolver().delete(uri, decodeString(436,459,7273), new String[]{tag, value});
            Log.d(TAG, decodeString(459,466,677) + deletedRows);
            // As with inserts, deleting zero rows returns false even though no exception occurred.
            if (0 != deletedRows) {
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, decodeString(466,488,1680));
        }
        return false;
    }

    /**
     * 将 encodedChars[start, end) 与 key 异或后还原为字符串
     */
    private static String decodeString(int start,int end,int key){
        // The result length is end minus start, so end must not be less than start and must not
        // exceed the array length. Otherwise creating the array or indexing it throws. For
        // example, decodeString(743,747,k) reads indices 743 to 746 and returns 4 characters.
        char [] ret=new char[end-start];
        for(int i=0;i<end-start;i++){
            // The short is widened to int, XORed with the key, and cast back to char, keeping the
            // low 16 bits. The same key must be used that produced the slice.
            ret[i]=(char)(encodedChars[i+start]^key);
        }
        return new String(ret);
    }
}
