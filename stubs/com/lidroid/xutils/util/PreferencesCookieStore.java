// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HttpClient cookie store kept in SharedPreferences, so cookies outlive the screen and the process.
 * Each cookie is one entry "cookie_&lt;name|domain|path&gt;" = "name\tvalue\tdomain\tpath\texpiry millis (or empty)".
 */
public class PreferencesCookieStore implements CookieStore {

    private static final String PREFS = "CookiePrefsFile";
    private static final String PREFIX = "cookie_";

    private final SharedPreferences prefs;
    private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                String[] f = String.valueOf(entry.getValue()).split("\t", -1);
                BasicClientCookie cookie = new BasicClientCookie(f[0], f[1]);
                cookie.setDomain(f[2].isEmpty() ? null : f[2]);
                cookie.setPath(f[3].isEmpty() ? null : f[3]);
                cookie.setExpiryDate(f[4].isEmpty() ? null : new Date(Long.parseLong(f[4])));
                cookies.put(entry.getKey(), cookie);
            }
        }
        clearExpired(new Date());
    }

    @Override
    public void addCookie(Cookie cookie) {
        String key = PREFIX + cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
        if (cookie.isExpired(new Date())) {
            cookies.remove(key);
            prefs.edit().remove(key).apply();
            return;
        }
        cookies.put(key, cookie);
        // Only the name, value, domain, path and expiry are stored, so a cookie read back after a
        // restart loses its secure flag, version and comment, which xUtils serializes as well.
        prefs.edit().putString(key, cookie.getName() + "\t" + cookie.getValue()
                + "\t" + (cookie.getDomain() == null ? "" : cookie.getDomain())
                + "\t" + (cookie.getPath() == null ? "" : cookie.getPath())
                + "\t" + (cookie.getExpiryDate() == null ? "" : cookie.getExpiryDate().getTime())).apply();
    }

    @Override
    public List<Cookie> getCookies() {
        return new ArrayList<Cookie>(cookies.values());
    }

    @Override
    public boolean clearExpired(Date date) {
        boolean cleared = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, Cookie> entry : cookies.entrySet()) {
            if (entry.getValue().isExpired(date)) {
                cookies.remove(entry.getKey());
                editor.remove(entry.getKey());
                cleared = true;
            }
        }
        editor.apply();
        return cleared;
    }

    @Override
    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(PREFIX)) {
                editor.remove(key);
            }
        }
        editor.apply();
        cookies.clear();
    }
}
