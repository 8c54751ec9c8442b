/*
 * An immutable holder of one route's fields; being Serializable, it can travel as an Intent or
 * Bundle extra.
 */
package unnamed;

import java.io.Serializable;

/**
 * One deep-link route: the screen it opens, its default parameters, and the index path of the
 * tabs to select inside the container screen.
 */
class RouteInfo implements Serializable {
    final String name;
    final String defaultParams;
    final String className;
    final int[] indexPath;
    final String containerClass;
    final boolean flag;

    /**
     * The indexPath array is stored as given, not copied, so later changes made by the caller show
     * through.
     */
    RouteInfo(String name, String defaultParams, String className, int[] indexPath, String containerClass, boolean flag) {
        this.name = name;
        this.defaultParams = defaultParams;
        this.className = className;
        this.indexPath = indexPath;
        this.containerClass = containerClass;
        this.flag = flag;
    }
}
