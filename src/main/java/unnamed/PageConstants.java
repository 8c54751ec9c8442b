/*
 * Holds one public static, non-final page name string for shared use.
 */
package unnamed;

public class PageConstants {
	// 页面名称
	public static String PAGE_NAME="page_ucv602";

}
