package app.net;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import java.util.List;

/**
 * Cookie管理器接口
 */
public interface CookieStore {
    /**
     * 在某个URL上保存（保存时要比对已存的cookie）-- 一般用于保存cookie
     *
     */
    void save(HttpUrl url, List<Cookie> cookies);

    /**
     * 去取某个URL对应的Cookie -- 一般用于接口请求时携带cookie获取cookie
     */
    List<Cookie> load(HttpUrl url);
}
