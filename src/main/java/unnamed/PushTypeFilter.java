/*
 * Marks a screen class with push types; it is kept at run time so that code can read it by
 * reflection.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * On a screen that is a UrlRouter: the push types it takes over from the system notification
 * (0 takes every type).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface PushTypeFilter {
    int[] types();
}
