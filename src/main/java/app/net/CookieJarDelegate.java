/*
 * Adapts a CookieStore to OkHttp's CookieJar: cookies set by a response go to the store's save,
 * and each request's cookies come from its load, both synchronized on this jar.
 */
package app.net;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.List;

/**
 * 保存和获取Cookie
 */
public class CookieJarDelegate implements CookieJar {
    public CookieStore delegate;

    public CookieJarDelegate(CookieStore delegate) {
        this.delegate = delegate;
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        return delegate.load(url);
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        delegate.save(url, cookies);
    }
}
