package app.net;

import g.m;
import g.o;
import g.w;

import java.util.List;

/**
 * 保存和获取Cookie
 */
public class CookieJarDelegate implements o {
    public CookieStore delegate;

    public CookieJarDelegate(CookieStore delegate) {
        this.delegate = delegate;
    }

    /**
     * Both methods lock this jar, so a load and a save made through it never interleave.
     */
    @Override
    public synchronized List<m> ʻ(w url) {
        return delegate.load(url);
    }

    @Override
    public synchronized void ʼ(w url, List<m> cookies) {
        delegate.save(url, cookies);
    }
}
