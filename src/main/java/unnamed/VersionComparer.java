/*
 * Compares two dotted numeric version strings part by part from the left, after trimming
 * surrounding whitespace.
 */
package unnamed;

/**
 -2:两个版本号存在不合法的字符
 -1:version1>version2
 0:version1==version2
 1:version1<version2
 */
public class VersionComparer { public static int compareVersions(String version1, String version2) {
    // A null argument throws NullPointerException here, before the -2 check.
    version1 = version1.trim();
    version2 = version2.trim();

    // Only digits separated by single dots pass. "1.2.3" passes, while "1..2", ".1", "1.2a" and an
    // empty string return -2.
    if (!version1.matches("[0-9]+(\\.[0-9]+)*") ||
            !version2.matches("[0-9]+(\\.[0-9]+)*")) {
        return -2;
    }


    String[] v1Parts = version1.split("\\."); // 拆分版本号为每一个整数
    String[] v2Parts = version2.split("\\.");

    int v1Len = v1Parts.length;
    int v2Len = v2Parts.length;
    int len = v1Len>v2Len ? v1Len : v2Len;

    for (int i = 0; i < len; i++) {
        if (i < v1Len && i < v2Len) {
            // Parts compare as numbers, so "1.10" is newer than "1.9". A part longer than int
            // allows, such as 9999999999, passes the pattern but throws NumberFormatException
            // here.
            int v1 = Integer.parseInt(v1Parts[i]);
            int v2 = Integer.parseInt(v2Parts[i]);
            if (v1 > v2) return -1;
            else if (v1 < v2) return 1;
        } else {
            // Once the shorter version runs out, the longer one is newer only if a remaining part
            // is above zero. For example, "1.0.0" against "1" gives 0, and "1.0.1" against "1"
            // gives -1.
            if (v1Len > v2Len) { // version1的位数比version2的多
                int result = 0;
                for (int j = i; j < v1Len; j++) {
                    if (Integer.parseInt(v1Parts[j]) > 0)
                        result = -1;
                }
                return result;
            } else if (v1Len < v2Len) { // version2的位数比version1的多
                int result = 0;
                for (int j = i; j < v2Len; j++) {
                    if (Integer.parseInt(v2Parts[j]) > 0)
                        result = 1;
                }
                return result;
            }
        }
    }

    // Reached only when both versions have the same number of parts and all of them are equal.
    return 0;
}
}
