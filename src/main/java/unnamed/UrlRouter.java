/*
 * Handler given a context and string parameters that returns a boolean.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public interface UrlRouter {
    boolean handle(Context context, Map<String, String> params);
}
