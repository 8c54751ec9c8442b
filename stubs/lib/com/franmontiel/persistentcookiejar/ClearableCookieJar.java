// Stand-in for PersistentCookieJar (not served by any registry), written from the app's calls.
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the session cookies: the in-memory cookies are reloaded from the persisted ones. */
    void clearSession();

    /** Drops every cookie, kept and in memory. */
    void clear();
}
