package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URI;

/**
 * Opens a link: a wts:// deep link opens its screen with the link's parameters, an http(s) link
 * opens the web screen.
 */
public class AppRouter {
    /** The extra that carries a route's tab index path to the screen it opens. */
    public static final String EXTRA_INDEX_PATH = "router_index_path";

    /**
     * One shared instance, used through getInstance.
     */
    private static final AppRouter INSTANCE = new AppRouter();
    private final DeepLinkRouter deepLinkRouter = new DeepLinkRouter();

    public static AppRouter getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the Intent that the link opens, or null when no screen serves it.
     */
    public Intent parseIntent(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        // Whitespace around the link is removed before the scheme check.
        link = link.trim();
        if (link.startsWith("http://") || link.startsWith("https://")) {
            Intent intent = parseIntent(context, "wts://web");
            intent.putExtra("url", link);
            return intent;
        }
        URI uri;
        try {
            // URI.create throws IllegalArgumentException for bad syntax, which is treated as no
            // route.
            uri = URI.create(link);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!deepLinkRouter.isRouteUri(uri)) {
            return null;
        }
        RouteInfo route = deepLinkRouter.getRoute(uri.getHost().toLowerCase());
        Intent intent = new Intent();
        intent.setClassName(context, route.className);
        try {
            putParams(intent, Uri.parse("wts://p?" + route.defaultParams));
            putParams(intent, Uri.parse(link));
        } catch (NumberFormatException e) {
            return null;
        }
        // The index path is sent only when it has entries.
        if (route.indexPath.length > 0) {
            intent.putExtra(EXTRA_INDEX_PATH, route.indexPath);
        }
        return intent;
    }

    /**
     * Opens the link; returns false when no screen serves it.
     */
    public boolean route(Context context, String link) {
        Intent intent = parseIntent(context, link);
        if (intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Each query parameter becomes an extra; a value written "(int)5" becomes an int extra.
     */
    private static void putParams(Intent intent, Uri uri) {
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            // substring(5) drops the five-character "(int)" prefix. Example: "?id=(int)42&tab=a"
            // gives the int extra id=42 and the String extra tab="a".
            if (value != null && value.startsWith("(int)")) {
                intent.putExtra(key, Integer.parseInt(value.substring(5)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }
}
