/*
 * Holds one process-wide PersistentCookieJar and hands it to the HTTP client. The jar is built on
 * first use from an in-memory SetCookieCache and a SharedPreferences persistor on the app
 * instance. The holder and the jar are both created lazily.
 */
package unnamed;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.briterel.wtsbxw.WtsApp;

public class CookieJarHolder {
    private static CookieJarHolder instance;
    private static PersistentCookieJar cookieJar;
    private CookieJarHolder(){}

    public PersistentCookieJar getCookieJar() {
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(WtsApp.getInstance()));
        }
        return cookieJar;
    }

    public static CookieJarHolder getInstance(){
        if (instance == null){
            instance = new CookieJarHolder();
        }
        return instance;
    }

    /**
     * Clears session cookies first, then the whole jar, including persisted cookies.
     */
    public void clearCookies(){
        getCookieJar().clearSession();
        getCookieJar().clear();
    }
}
