/*
 * Keeps OkHttp cookies in memory, grouped by host, and replaces any cached cookie whose name
 * matches a newly saved one.
 */
package app.net;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义Cookie管理器（内存缓存）
 */
public class MemoryCookieStore implements CookieStore {
    /**
     * Keyed by the URL's host() value. The lists are stored and returned as they are, so callers
     * share them.
     */
    public final HashMap<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public List<Cookie> load(HttpUrl url) {
        List<Cookie> hostCookies = cookies.get(url.host());
        // An unseen host gets an empty list that is stored and returned, so cookies that save
        // later adds to that list are visible through it.
        if (hostCookies == null) {
            hostCookies = new ArrayList<>();
            cookies.put(url.host(), hostCookies);
        }
        return hostCookies;
    }

    @Override
    public void save(HttpUrl url, List<Cookie> newCookies) {
        List<Cookie> cache = cookies.get(url.host());
        // Each incoming cookie's name removes every cached cookie of that name, and then all
        // incoming cookies are appended; for example, cached [a, b] plus new [a'] becomes [b, a'].
        if (cache != null) {
            Iterator<Cookie> iterator = newCookies.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next().name();
                Iterator<Cookie> iterator1 = cache.iterator();
                // 删除重名的cookie
                while (name != null && iterator1.hasNext()) {
                    String name2 = iterator1.next().name();
                    if (name2 != null && name.equals(name2)) {
                        iterator1.remove();
                    }
                }
            }
            cache.addAll(newCookies);
        } else {
            cookies.put(url.host(), newCookies);
        }
    }
}
