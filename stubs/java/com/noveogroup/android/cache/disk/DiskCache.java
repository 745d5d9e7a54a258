// A plain stand-in for the noveogroup disk cache library (not served here), written from the app's
// calls: DiskCache.create(getCacheDir(), keyClass), put(String, String), contains(String),
// get(String) (cast to String by the app) and size() (bytes on disk, as a long).
//
// A small working file cache. It keeps its files in the subfolder "string_cache" of the given
// directory, apart from the image files the image loader keeps in the same directory. Each entry is
// one file named by the SHA-256 hex of the key; the file holds the key (so two keys with the same
// hash cannot be mixed up: the next free name "<hash>-1", "<hash>-2", ... is used) and the value as
// UTF-8. A write goes to a temporary file first and is renamed into place, so a reader never sees
// half an entry. The key class the app passes is not used: keys are strings.
package com.noveogroup.android.cache.disk;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.w(TAG, "cannot create " + folder);
        }
        return new DiskCache(folder);
    }

    /**
     * Stores the value under the key, replacing an earlier value. A failed write is logged and
     * leaves the earlier value in place.
     */
    public synchronized void put(String key, String value) {
        if (key == null || value == null) {
            return;
        }
        File target = findFile(key);
        File temp = new File(dir, target.getName() + TEMP_SUFFIX);
        DataOutputStream out = null;
        try {
            dir.mkdirs();
            out = new DataOutputStream(new FileOutputStream(temp));
            byte[] keyBytes = key.getBytes(UTF_8);
            out.writeInt(keyBytes.length);
            out.write(keyBytes);
            out.write(value.getBytes(UTF_8));
            out.close();
            out = null;
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
        } catch (IOException e) {
            Log.w(TAG, "put failed for " + key, e);
            temp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Returns the stored value, or null when the key is absent or its file cannot be read.
     */
    public synchronized Object get(String key) {
        if (key == null) {
            return null;
        }
        File file = findFile(key);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            readKey(in);
            return new String(readAll(in), UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "get failed for " + key, e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public synchronized boolean contains(String key) {
        return key != null && findFile(key).isFile();
    }

    /**
     * The bytes the cache's files take on disk.
     */
    public synchronized long size() {
        long total = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    total += file.length();
                }
            }
        }
        return total;
    }

    /**
     * The file that holds the key, or, when the key is not stored, the first free name for it.
     */
    private File findFile(String key) {
        String base = hash(key);
        for (int i = 0; ; i++) {
            File file = new File(dir, i == 0 ? base : base + "-" + i);
            if (!file.isFile() || key.equals(keyOf(file))) {
                return file;
            }
        }
    }

    /**
     * The key stored at the head of the file, or null when it cannot be read.
     */
    private static String keyOf(File file) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            return readKey(in);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    private static String readKey(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new EOFException("bad key length " + length);
        }
        byte[] keyBytes = new byte[length];
        in.readFully(keyBytes);
        return new String(keyBytes, UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static String hash(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
