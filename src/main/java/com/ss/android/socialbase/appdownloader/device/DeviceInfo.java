/*
 * Builds one device description string when the class loads, from fixed text fragments stored
 * XOR-encoded in a short table plus the OS release version, device model and build ID. Each
 * fragment is decoded from its own slice of the table with its own key. The fragments next to the
 * release version are appended only when that version is non-empty. The model is appended only
 * when the version codename equals a fixed decoded value and the model is non-empty.
 */
package com.ss.android.socialbase.appdownloader.device;

import android.os.Build;
import android.text.TextUtils;

public class DeviceInfo {
/**
 * Each decode call reads a half-open slice [start, end) of this table, and the calls below use
 * consecutive slices in order.
 */
private static short[] encoded= {10787, 10804, 10813, 7655, 7638, 7638, 7650, 7625, 7633, 7624, 7626, 7625, 7623, 7618, 7619, 7636, 5435, 4159, 4151, 4179, 4214, 4209, 4202, 4199, 4132, 4159, 4170, 4132, 4159, 4190, 4209, 4219, 4205, 4208, 4214, 4219, 6320, 3754,7431,7525,7506,7502,7499,7491,7432,3828};
    public static final String deviceInfo;

    static {
        StringBuilder sb = new StringBuilder();
        final String osv = Build.VERSION.RELEASE;
        boolean hasOsv = !TextUtils.isEmpty(osv);
        // True only when both hold, so an empty model is never appended even for the matching
        // codename.
        boolean forceIncludeModel = decode(0,3,10865).equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
        sb.append(decode(3,16,7590));
        if (hasOsv) {
            sb.append(decode(16,17,5396));
            sb.append(osv);
        }
        sb.append(decode(17,36,4127));
        // Decoded once and reused as the separator before both the version and the model.
        String divider = decode(36,37,6288);
        if (hasOsv) {
            sb.append(divider);
            sb.append(osv);
        }
        // If neither the model nor a build ID will be added, this whole block is skipped,
        // including the fragment decoded from slot 37.
        if (forceIncludeModel || !TextUtils.isEmpty(Build.ID)) {
            sb.append(decode(37,38,3729));
            if (forceIncludeModel) {
                sb.append(divider);
                sb.append(Build.MODEL);
            }
            if (!TextUtils.isEmpty(Build.ID)) {
                sb.append(decode(38,45,7463));
                sb.append(Build.ID);
            }
        }
        // Always appended, whatever branches ran above.
        sb.append(decode(45,46,3805));
        deviceInfo = sb.toString();

    }
// XOR-decodes a slice of the encoded table
private static String decode(int start,int end, int key){char[] enc= new char[end - start];for(int i=0;i<end - start;i++){enc[i] = (char) (encoded[start + i] ^ key);}return new String(enc);}}
