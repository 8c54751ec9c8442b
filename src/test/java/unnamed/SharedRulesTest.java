package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.briterel.wtsbxw.entry.AnswerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Issue 4: the rules that the shared layer's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * getShortClassName gives the name relative to the app package, hence the leading dot in the
     * expected values.
     */
    private String screen(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void deepLinksReachTheirScreensWithTheirExtras() {
        AppRouter router = AppRouter.getInstance();
        // Query parameters become string extras, and the host adds its own fixed extras, such as
        // category 2 here.
        Intent search = router.parseIntent(context, "wts://searchProduct?search_keywords=重疾");
        assertEquals(".ui.activities.SearchActivity", screen(search));
        assertEquals(2, search.getIntExtra("search_category", 0));
        assertEquals("重疾", search.getStringExtra("search_keywords"));

        Intent mall = router.parseIntent(context, "wts://supermarket");
        assertEquals("06", mall.getStringExtra("dcode"));

        Intent web = router.parseIntent(context, "https://h5.example/page?a=1");
        assertEquals(".ui.activities.WebActivity", screen(web));
        assertEquals("https://h5.example/page?a=1", web.getStringExtra("url"));
        // Plain web links get force = 0; -1 as the default proves the extra is really set.
        assertEquals(0, web.getIntExtra("force", -1));

        Intent answers = router.parseIntent(context, "wts://questionAnswer");
        assertEquals(".ui.activities.MainActivity", screen(answers));
        assertArrayEquals(new int[]{2, 3}, answers.getIntArrayExtra(AppRouter.EXTRA_INDEX_PATH));

        // The leading space shows the input is tolerated with surrounding whitespace.
        Intent share = router.parseIntent(context, " wts://share?title=t&type=1");
        assertEquals(".ui.activities.SharePopupWindow", screen(share));

        // An unknown host, a value marked (int) that is not an integer, and an empty string all
        // give null rather than an intent.
        assertNull(router.parseIntent(context, "wts://nowhere"));
        assertNull(router.parseIntent(context, "wts://searchProduct?search_category=(int)x"));
        assertNull(router.parseIntent(context, ""));
    }

    @Test
    public void everyRouteOpensADeclaredScreen() {
        // Each host must give an intent that the package manager can resolve, so every route
        // points at a declared activity.
        String[] hosts = {"allconsultant", "invitation", "articleDetail", "bindPhone", "changePhone", "consultant",
                "CheckUpgradeActivity", "claim", "questionAnswerDetail", "supermarket", "wechatLogin", "phoneLogin",
                "logout", "main", "message", "myAsk", "xcx", "pdf", "searchCompany", "searchProduct", "mySetting",
                "share", "browse", "askQuestion", "personalInfo", "videoPlayer", "web", "specialWeb", "discover",
                "homepage", "product", "questionAnswer", "insuranceEncyclopedia", "insuranceStrategy",
                "productAnalysis", "strategy", "mycenter", "commonweal"};
        for (String host : hosts) {
            Intent intent = AppRouter.getInstance().parseIntent(context, "wts://" + host);
            assertNotNull(host, intent);
            assertNotNull(host, context.getPackageManager().resolveActivity(intent, 0));
        }
        assertArrayEquals(new int[]{3}, AppRouter.getInstance().parseIntent(context, "wts://strategy")
                .getIntArrayExtra(AppRouter.EXTRA_INDEX_PATH));
    }

    private static AnswerList answer(String id) {
        return JsonUtils.getInstance().fromJson("{\"id\":\"" + id + "\"}", AnswerList.class);
    }

    @Test
    public void pagingKeepsTheFirstOfEachId() {
        // Trace: ids 1,2,2,3,1 reduce to 1,2,3, and the first occurrence keeps its place.
        List<AnswerList> merged = new ArrayList<>(Arrays.asList(answer("1"), answer("2"), answer("2"), answer("3"), answer("1")));
        ArrayList<AnswerList> deduped = ListDeduplicator.dedupeAnswers(merged);
        assertEquals(3, deduped.size());
        assertEquals("1", deduped.get(0).getId());
        assertEquals("3", deduped.get(2).getId());
    }

    @Test
    public void versionsCompareNumerically() {
        // Parts compare as numbers, so 10 beats 3. The result is 1 when the second version is
        // higher and -1 when the first is. Missing trailing parts count as zero, and -2 marks a
        // part that is not a number.
        assertEquals(1, VersionComparer.compareVersions("5.3.4", "5.10"));
        assertEquals(-1, VersionComparer.compareVersions("5.3.4", "5.3"));
        assertEquals(0, VersionComparer.compareVersions("5.3.4", "5.3.4.0"));
        assertEquals(-2, VersionComparer.compareVersions("5.3.x", "5.3"));
    }

    @Test
    public void timesReadAsTheListsShowThem() {
        // 3725 s is 1 h 2 min 5 s; under an hour the hours field is dropped, so 59 gives 00:59.
        assertEquals("01:02:05", TimeFormatter.formatDuration(3725));
        assertEquals("00:59", TimeFormatter.formatDuration(59));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 8);
        today.set(Calendar.MINUTE, 5);
        // A time on today's date shows as HH:mm, while any other day shows as yyyy-MM-dd.
        assertEquals("08:05", TimeFormatter.formatPublishTime(format.format(today.getTime())));
        assertEquals("2001-02-03", TimeFormatter.formatPublishTime("2001-02-03 10:00:00"));
    }
}
