/*
 * Stores string values with a lifetime, one file per key under dir, named by the key's hashCode.
 * put writes the deadline in epoch milliseconds, a newline, then the value in UTF-8; getAsString
 * reads the whole file back, deletes it and returns null once the deadline has passed. The JSON
 * overloads only convert to and from that string form. Reads, writes and removals are synchronized
 * on the instance.
 */
package com.valnevan.mac.jzpx.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存：每个值存成目录下的一个文件，第一行是过期时间（毫秒），之后是值。
 * 过期或不存在的值读出为null。
 */
public class ACache {
    private final File dir;

    public ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Keys with equal hashCode map to the same file.
     */
    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    /**
     * @param saveTime 保存的秒数
     */
    public synchronized void put(String key, String value, int saveTime) {
        // The multiplication is done in long so large second counts do not overflow int; 3600
        // seconds gives now plus 3,600,000 ms.
        long deadline = System.currentTimeMillis() + saveTime * 1000L;
        try (OutputStream out = new FileOutputStream(file(key))) {
            // A failed write is only printed; the caller is not told.
            out.write((deadline + "\n" + value).getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONObject value, int saveTime) {
        put(key, value.toString(), saveTime);
    }

    public void put(String key, JSONArray value, int saveTime) {
        put(key, value.toString(), saveTime);
    }

    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        String content;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            content = out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
        // A file without a newline, or whose deadline is already past, is deleted and read as
        // absent.
        int newline = content.indexOf('\n');
        if (newline < 0 || System.currentTimeMillis() > Long.parseLong(content.substring(0, newline))) {
            file.delete();
            return null;
        }
        return content.substring(newline + 1);
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        try {
            // An absent or expired value stays null, and text that does not parse as JSON also
            // gives null.
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONArray getAsJSONArray(String key) {
        String value = getAsString(key);
        try {
            return value == null ? null : new JSONArray(value);
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized void remove(String key) {
        file(key).delete();
    }

    /** Removes every stored value. */
    public synchronized void clear() {
        // listFiles gives null when the directory cannot be listed; then nothing is removed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
