/*
 * Saves and reads string values in a Preferences DataStore whose file name is built at run time
 * from a character table. decode turns a slice of that table into a String, the Context.dataStore
 * delegate uses it to name the store, and getDataStore hands that store to the read and write
 * paths. readString and saveString wrap the suspending DataStore calls in runBlocking, so each one
 * blocks its caller until the work finishes.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

object SMDataStoreUtils {
    
    /**
     * Character table read only by decode; each string taken from it covers a contiguous index
     * range and has its own XOR key.
     */
    private val encodedChars = charArrayOf(1054.toChar(), 1051.toChar(), 1038.toChar(), 1051.toChar(), 1065.toChar(), 1038.toChar(), 1045.toChar(), 1032.toChar(), 1055.toChar(), 1764.toChar(), 1766.toChar(), 1783.toChar(), 1735.toChar(), 1762.toChar(), 1783.toChar(), 1762.toChar(), 1744.toChar(), 1783.toChar(), 1772.toChar(), 1777.toChar(), 1766.toChar(), 1707.toChar(), 1743.toChar(), 1762.toChar(), 1773.toChar(), 1767.toChar(), 1777.toChar(), 1772.toChar(), 1770.toChar(), 1767.toChar(), 1708.toChar(), 1760.toChar(), 1772.toChar(), 1773.toChar(), 1783.toChar(), 1766.toChar(), 1773.toChar(), 1783.toChar(), 1708.toChar(), 1728.toChar(), 1772.toChar(), 1773.toChar(), 1783.toChar(), 1766.toChar(), 1787.toChar(), 1783.toChar(), 1720.toChar(), 1706.toChar(), 1743.toChar(), 1762.toChar(), 1773.toChar(), 1767.toChar(), 1777.toChar(), 1772.toChar(), 1770.toChar(), 1767.toChar(), 1787.toChar(), 1708.toChar(), 1767.toChar(), 1762.toChar(), 1783.toChar(), 1762.toChar(), 1776.toChar(), 1783.toChar(), 1772.toChar(), 1777.toChar(), 1766.toChar(), 1708.toChar(), 1760.toChar(), 1772.toChar(), 1777.toChar(), 1766.toChar(), 1708.toChar(), 1735.toChar(), 1762.toChar(), 1783.toChar(), 1762.toChar(), 1744.toChar(), 1783.toChar(), 1772.toChar(), 1777.toChar(), 1766.toChar(), 1720.toChar(), 5900.toChar(), 5896.toChar(), 5910.toChar(), 5899.toChar(), 5916.toChar(), 5911.toChar(), 5906.toChar(), 5904.toChar(), 5915.toChar(), 5914.toChar(), 5907.toChar(), 5920.toChar(), 5915.toChar(), 5918.toChar(), 5899.toChar(), 5918.toChar(), 5932.toChar(), 5899.toChar(), 5904.toChar(), 5901.toChar(), 5914.toChar(), 5920.toChar(), 5916.toChar(), 5904.toChar(), 5905.toChar(), 5913.toChar(), 5910.toChar(), 5912.toChar(), 4617.toChar(), 4613.toChar(), 4612.toChar(), 4638.toChar(), 4623.toChar(), 4626.toChar(), 4638.toChar(), 3136.toChar(), 3150.toChar(), 3154.toChar(), 2950.toChar(), 2951.toChar(), 2948.toChar(), 2947.toChar(), 2967.toChar(), 2958.toChar(), 2966.toChar(), 2996.toChar(), 2947.toChar(), 2958.toChar(), 2967.toChar(), 2951.toChar(), 9767.toChar(), 9771.toChar(), 9770.toChar(), 9776.toChar(), 9761.toChar(), 9788.toChar(), 9776.toChar(), 1231.toChar(), 1217.toChar(), 1245.toChar(), 3872.toChar(), 3895.toChar(), 3898.toChar(), 3875.toChar(), 3891.toChar())
    /**
     * Returns j minus i chars, read from index i up to but not including j; if j is below i, or an
     * index runs past the table's end, it throws instead of returning.
     */
    private fun decode(i: Int, j: Int, k: Int): String {
        // Each string is a slice of encodedChars XOR-ed with a per-string key
        val result = CharArray(j - i)
        for (idx in result.indices) {
            // XOR with the same k undoes itself, so each stored char is the encoded form of the
            // result char.
            result[idx] = (encodedChars[i + idx].code xor k).toChar()
        }
        return String(result)
    }
/**
 * The store name comes from indices 83 to 110 (28 chars), each XOR-ed with 6015; the delegate
 * keeps one DataStore per name for the whole process.
 */
private val Context.dataStore by preferencesDataStore(decode(83, 111, 6015))

    @JvmName("dataStoreOf") private fun getDataStore(context: Context): DataStore<Preferences> = context.dataStore

    /**
     * edit applies the change as one atomic read-modify-write and suspends until it has been
     * written.
     */
    private suspend fun saveStringInternal(context: Context, key: String, value: String) {
        getDataStore(context).edit { prefs ->
            prefs[stringPreferencesKey(key)] = value
        }
    }

    fun readString(context: Context, key: String, default: String): String =
        runBlocking {
            // first takes the current snapshot; a key never saved gives default, while a saved
            // empty string is returned as it is.
            getDataStore(context).data.first()[stringPreferencesKey(key)] ?: default
        }

    /**
     * Blocks the calling thread until the edit in saveStringInternal completes.
     */
    fun saveString(context: Context, key: String, value: String) {
        runBlocking { saveStringInternal(context, key, value) }
    }
}
