/*
 * Turns app links and product ids into routes handed to AppRouter, with one exact link text
 * diverted to ClaimLauncher. It also offers a prefix check for link validity and a share-link
 * builder.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import java.net.URLEncoder;

public class Navigator {

    public static void openLink(Activity activity, String link) {
        // Null and empty links return without routing.
        if (TextUtils.isEmpty(link)) return;

        // 一键理赔入口
        if (TextUtils.equals(link, "\u4e00\u952e\u7406\u8d54")){
            // The match is exact and case-sensitive, and it is checked before routing, so this
            // text never reaches AppRouter.
            ClaimLauncher.open(activity);
            return;
        }

        AppRouter.getInstance().route(activity, link);
    }

    public static void openProductDetail(Activity activity, String productId) {
        // The productId is appended as given, without URL encoding.
        AppRouter.getInstance().route(activity, "https://portal.example/market/pros-detail.html?id=" + productId);
    }

    public static void openMobileProduct(Activity activity, String productId) {
        AppRouter.getInstance().route(activity, "https://portal.example/m/product/" + productId);
    }

    /**
     * 判断是否为无效链接
     */
    public static boolean isInvalidLink(String link){
        if(link == null)
            return true;

        // Checks prefixes only, so any string starting with these letters counts as valid; for
        // example "httpfoo" returns false, while an empty string returns true.
        if(link.startsWith("wts") || link.startsWith("http") || link.startsWith("https"))
            return false;

        return true;
    }

    /**
     * app分享跳转
     */
    public static void shareToApp(Activity activity, String title, String content, String inviteId){
        // Title, content and the download link are each encoded with the one-argument
        // URLEncoder.encode, which uses the platform default charset. The inviteId is joined into
        // the link first and so is encoded once, as part of it.
        String shareUrl = " wts://share?title=" +
                URLEncoder.encode(title) +
                "&content=" + URLEncoder.encode(content) + "" +
                "&type=1&logo=null" +
                "&link=" + URLEncoder.encode("https://portal.example/m/exercise/downloadApp.html?inviteId=" + inviteId);
        AppRouter.getInstance().route(activity, shareUrl);
    }
}
