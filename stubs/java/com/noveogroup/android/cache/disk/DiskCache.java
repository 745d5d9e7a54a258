// A plain stand-in for the noveogroup disk cache library (not served here), written from the app's
// calls: DiskCache.create(getCacheDir(), keyClass), put(String, String), contains(String),
// get(String) (cast to String by the app) and size() (bytes on disk, as a long).
//
// A small working file cache. It keeps its files in the subfolder "string_cache" of the given
// directory, apart from the image files the image loader keeps in the same directory. Each entry is
// one file named by the SHA-256 hex of the key, holding the value as UTF-8. A write goes to a
// temporary file first and is renamed into place, so a reader never sees half an entry. The key
// class the app passes is not used: keys are strings.
package com.noveogroup.android.cache.disk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiskCache {

    private static final String TAG = "DiskCache";
    private static final String SUBFOLDER = "string_cache";
    private static final String TEMP_SUFFIX = ".tmp";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache create(File dir, Class<?> keyClass) {
        File folder = new File(dir, SUBFOLDER);
        folder.mkdirs();
        return new DiskCache(folder);
    }

    /**
     * Stores the value under the key, replacing an earlier value. A failed write is logged and
     * leaves the earlier value in place.
     */
    public synchronized void put(String key, String value) {
        File target = fileOf(key);
        File temp = new File(dir, target.getName() + TEMP_SUFFIX);
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(value.getBytes(UTF_8));
            } finally {
                out.close();
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
        } catch (IOException e) {
            Log.w(TAG, "put failed for " + key, e);
            temp.delete();
        }
    }

    /**
     * Returns the stored value, or null when the key is absent or its file cannot be read.
     */
    public synchronized Object get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new String(out.toByteArray(), UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "get failed for " + key, e);
            return null;
        }
    }

    public synchronized boolean contains(String key) {
        return fileOf(key).isFile();
    }

    /**
     * The bytes the cache's files take on disk.
     */
    public synchronized long size() {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                total += file.length();
            }
        }
        return total;
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return new File(dir, hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
