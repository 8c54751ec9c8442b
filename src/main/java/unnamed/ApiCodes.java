/*
 * Response codes the client layer compares against; BaseObserver treats FORBIDDEN as an expired
 * session.
 */
package unnamed;

public class ApiCodes {
    public static int SUCCESS = 200;
    public static int FORBIDDEN = 403;
    public static int FLAG_ENABLED = 1;
}
