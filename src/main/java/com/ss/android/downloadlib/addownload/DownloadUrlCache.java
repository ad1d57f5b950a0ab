/*
 * Lets several URLs whose last path segment is the same file name resolve to one download key.
 * urlMd5s maps a URL to a key, and urlFileNames maps a URL to its parsed file name.
 * generateDownloadKey and addMapping fill urlMd5s, and parseFileName records file names as a side
 * effect of parsing. resolveMapping copies the key of another URL with the same file name, and
 * removeFileName drops every URL bound to a key from both maps.
 */
package com.ss.android.downloadlib.addownload;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.download.api.download.DownloadModel;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 同一个文件可能对应多个不同的下载链接，
 * 所以使用urlMd5s记录链接到下载key的映射，
 * urlFileNames记录链接到文件名的映射，
 * 文件名相同的链接共用同一个key
 */
public class DownloadUrlCache {
    private final ConcurrentHashMap<String, String> urlFileNames = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> urlMd5s = new ConcurrentHashMap<>();

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's
     * class-initialisation rules make that creation happen once.
     */
    public static class InstanceHolder {
        private static DownloadUrlCache INSTANCE = new DownloadUrlCache();
    }

    public static DownloadUrlCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DownloadUrlCache() {
    }

    /**
     * 增加一个链接和下载key的映射，
     * 已有映射时不覆盖
     *
     * @param md5：下载key
     * @param url：下载链接
     */
    public void addMapping(String md5, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
            return;
        }
        // The first mapping for a URL wins; later calls with another key are ignored.
        if (!urlMd5s.containsKey(url)) {
            urlMd5s.put(url, md5);
        }
    }

    /**
     * 获取链接对应的下载key，
     * 文件名相同的链接共用同一个key
     *
     * @param url：下载链接
     */
    public String resolveMapping(String url) {
        String fileName;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // A URL must already be in urlMd5s; an unknown URL returns null even if its file name
        // matches another entry.
        if (urlMd5s.isEmpty()) {
            return null;
        }
        if (!urlMd5s.containsKey(url)) {
            return null;
        }
        // parseFileName has just stored this URL's own name, so the match below may be this URL or
        // another one with the same name. The map's iteration order decides which, and the matched
        // URL's key is then copied to this URL.
        fileName = parseFileName(url);
        if (fileName != null && urlFileNames.containsValue(fileName)) {
            for (Map.Entry<String, String> e : urlFileNames.entrySet()) {
                if (TextUtils.equals(e.getValue(), fileName)) {
                    String md5 = urlMd5s.get(e.getKey());
                    urlMd5s.put(url, md5);
                    if (!urlFileNames.containsKey(url)) {
                        urlFileNames.put(url, fileName);
                    }
                    return md5;
                }
            }
        }
        // Used when the URL yields no file name, returning its own stored key.
        return urlMd5s.get(url);
    }

    /**
     * 从链接结尾
     * 提取文件名字
     */
    private String parseFileName(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String lastPath = uri.getLastPathSegment();
            if (TextUtils.equals(decodeString(0, 5, 11322), scheme) &&
                    lastPath.endsWith(decodeString(5, 9, 5211))) {
                // Parsing itself records the name, so any successful parse updates urlFileNames.
                urlFileNames.put(url, lastPath);
                return lastPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 生成key
     */
    public String generateDownloadKey(DownloadModel downloadModel) {
        String fileName = parseFileName((downloadModel.getDownloadUrl()));
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            return null;
        }

        // The key is the MD5 hex of the file name joined with the package name, so the same file
        // under two packages gives two keys. Unlike addMapping, this overwrites any key the URL
        // already had.
        String key = DownloadUtils.md5Hex(fileName + downloadModel.getPackageName());
        urlMd5s.put(downloadModel.getDownloadUrl(), key);
        return key;
    }

    /**
     * Removes every URL mapped to the key from both maps; ConcurrentHashMap allows iterator
     * removal while iterating.
     */
    public void removeFileName(String downloadKey) {
        Iterator<Map.Entry<String, String>> iterator = urlMd5s.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> e = iterator.next();
            if (TextUtils.equals(e.getValue(), downloadKey)) {
                iterator.remove();
                urlFileNames.remove(e.getKey());
            }
        }
    }


    private static short[] encodedChars = { 11346, 11342, 11342, 11338, 
11337, 5237, 5178, 5163, 5168 };
    private static String decodeString(int start, int end, int xorValue)
    {
        char[] buffer = new char[end-start];
        for (int i=0; i<end-start; i++)
            buffer[i] = (char) (DownloadUrlCache.encodedChars[start+i] ^ xorValue);
        return new String(buffer);
    }
}
