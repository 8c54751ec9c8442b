/*
 * Drives the app's start screens under Robolectric against a freshly reset backend: the splash's
 * privacy consent dialog, the cached splash ad with its countdown and routing, and the main
 * screen's five bottom tabs, its back-press exit and the data it fetches and caches. Tests open
 * screens through launch, which records their controllers. tearDown first calls Waits.settle, then
 * pauses, stops and destroys every recorded screen, then resets RxJava's scheduler hooks. Timing
 * is driven by idling the main looper for fixed spans. Where a countdown runs on RxJava's
 * computation scheduler, a TestScheduler is swapped in. Waits.until holds a test until results
 * from the backend show up.
 */
package com.briterel.wtsbxw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.ui.activities.MainActivity;
import com.briterel.wtsbxw.ui.activities.SettingActivity;
import com.briterel.wtsbxw.ui.activities.SplashActivity;
import com.briterel.wtsbxw.ui.fragments.home.NewHomeFragment;
import com.briterel.wtsbxw.ui.fragments.user.NewUserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import unnamed.CacheManager;

/** Issue 5: the splash, the privacy consent, the main screen and its five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Started and reset in setUp; tests read its request log and base url.
     */
    private StandInBackend backend;
    /**
     * Only screens opened through launch land here, so only those are taken down in tearDown; a
     * splash built directly with Robolectric.buildActivity is not.
     */
    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    /**
     * setup runs create, start, resume and visible with the given intent, which may be null; the
     * controller is recorded before the activity is returned.
     */
    private <T extends android.app.Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        backend.reset();
    }

    @After
    public void tearDown() {
        // Runs before the screens are destroyed, so work they started can finish first.
        com.briterel.wtsbxw.Waits.settle();
        // ends the screens' requests, so none lands in the next test
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Undoes setComputationSchedulerHandler from the countdown test, so its TestScheduler
        // cannot leak into later tests.
        RxJavaPlugins.reset();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // The shadow hands out each started intent once, so successive calls return successive
        // starts and null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void privacyConsentGatesTheFirstRunThenMainOpens() {
        // a splash closed within its first 500 ms asks nothing
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // The first splash is already destroyed when its 500 ms pass, so no consent dialog may
        // appear afterwards.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(ShadowDialog.getLatestDialog());

        SplashActivity splash = launch(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // With no consent stored, a live splash shows the dialog after 500 ms.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Refusing shows the refusal toast, keeps the dialog open and starts nothing.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals("抱歉，不同意将无法继续使用示例APP", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(nextStarted(splash));

        // Agreeing stores showPrivacyPolicyDialog as true in CacheManager; 600 ms later the splash
        // has started MainActivity.
        dialog.findViewById(R.id.sure).performClick();
        assertTrue(CacheManager.getInstance().getBoolean("showPrivacyPolicyDialog", false));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // a later start asks no more
        launch(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // Passes when the latest dialog is still the first one or is not showing, so the third
        // splash, with consent stored, opens no new consent dialog.
        assertFalse(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes a 40x60 PNG into the cache dir and stores the ad keys the splash reads; start and end
     * are epoch milliseconds bounding the ad's validity.
     */
    private void cacheAd(long start, long end) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CacheManager cache = CacheManager.getInstance();
        // Consent is already given, so the splash goes straight to the ad.
        cache.putBoolean("showPrivacyPolicyDialog", true);
        cache.putString("isUse", "1");
        // The route a tap on the ad follows; the tap test expects it to resolve to ClaimActivity.
        cache.putString("AdsAction", "wts://claim");
        cache.putString("AdsUrl", image.getPath());
        cache.putLong("AdsExpireStart", start);
        cache.putLong("AdsExpireEnd", end);
    }

    @Test
    public void cachedAdCountsDownAndSkipOrTapOpensMain() throws Exception {
        TestScheduler clock = new TestScheduler();
        // The countdown runs on the computation scheduler, now this TestScheduler, so it moves
        // only when the test advances the clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        long now = System.currentTimeMillis();
        // Valid from one minute ago to one minute ahead, so the ad counts as current.
        cacheAd(now - 60_000, now + 60_000);

        SplashActivity splash = launch(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // One advanced second leaves the skip label at 2, as asserted below.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        TextView skip = splash.findViewById(R.id.ding);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("跳过 2", skip.getText().toString());
        skip.performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        // A second splash, used to tap the ad instead of skipping.
        SplashActivity tapped = launch(SplashActivity.class, null);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        tapped.findViewById(R.id.ad_image).performClick();
        Intent main = nextStarted(tapped);
        // The main intent carries the ad's route as a nested intent under
        // router_root_shortcut_param.
        Intent routed = main.getParcelableExtra("router_root_shortcut_param");
        assertEquals("com.briterel.wtsbxw.ui.activities.ClaimActivity", routed.getComponent().getClassName());
    }

    @Test
    public void expiredAdIsSkipped() throws Exception {
        long now = System.currentTimeMillis();
        // The window ended a minute ago, so the ad has expired.
        cacheAd(now - 120_000, now - 60_000);
        // a route that the launching app brings along is not passed on to the main screen
        Intent settings = new Intent().setClassName(RuntimeEnvironment.getApplication(), SettingActivity.class.getName());
        // The launch intent brings a route to SettingActivity in the same extra the ad uses.
        SplashActivity splash = launch(SplashActivity.class, new Intent().putExtra("router_root_shortcut_param", settings));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // A hidden skip label means no ad was shown.
        assertEquals(View.GONE, splash.findViewById(R.id.ding).getVisibility());
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The incoming route is dropped: main gets no router_root_shortcut_param.
        assertNull(main.getParcelableExtra("router_root_shortcut_param"));
    }

    @Test
    public void mainShowsFiveTabsSwitchesThemAndLeavesOnSecondBack() {
        MainActivity main = launch(MainActivity.class, null);
        LinearLayout bottom = main.findViewById(R.id.ll_bottom);
        // Tab order used below: 0 home, 1 product, 2 find, 3 guides (tag claimFragment), 4 user.
        assertEquals(5, bottom.getChildCount());
        assertEquals("首页", ((TextView) bottom.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Each tab's fragment is found by its tag in the support fragment manager.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        assertTrue(home instanceof NewHomeFragment && home.isVisible());

        bottom.getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("user");
        assertTrue(user instanceof NewUserFragment && user.isVisible());
        // Switching hides the old tab rather than removing it, and BaseFragment.isUserVisible
        // follows the shown tab.
        assertTrue(home.isHidden());
        assertTrue(((BaseFragment) user).isUserVisible());
        assertFalse(((BaseFragment) home).isUserVisible());

        // The first back only shows the exit toast; the second one finishes the screen.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void deepLinkIndexPathOpensTheGuidesTab() {
        Intent intent = unnamed.AppRouter.getInstance().parseIntent(RuntimeEnvironment.getApplication(), "wts://strategy");
        MainActivity main = launch(MainActivity.class, intent);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("claimFragment").isVisible());
    }

    @Test
    public void mainCachesTheNextSplashAdAndThePageConfig() {
        launch(MainActivity.class, null);
        // These waits cover the ad keys (isUse, action, expiry), then the page config in its own
        // CacheManager named PAGE_NAME, then AdsUrl.
        Waits.until(() -> "1".equals(CacheManager.getInstance().getString("isUse", "")));
        assertFalse(CacheManager.getInstance().getString("AdsAction", "").isEmpty());
        assertTrue(CacheManager.getInstance().getLong("AdsExpireEnd", 0) > System.currentTimeMillis());
        Waits.until(() -> !CacheManager.getInstance(unnamed.PageConstants.PAGE_NAME)
                .getString(unnamed.PageConstants.PAGE_NAME, "").isEmpty());
        Waits.until(() -> !CacheManager.getInstance().getString("AdsUrl", "").isEmpty());
        // AdsUrl holds a local file path, so the downloaded image must exist on disk.
        assertTrue(new File(CacheManager.getInstance().getString("AdsUrl", "")).exists());
    }

    @Test
    public void homeTabLoadsItsSectionsFromTheBackend() {
        MainActivity main = launch(MainActivity.class, null);
        RecyclerView nav = main.findViewById(R.id.navRecyclerView);
        Waits.until(() -> nav.getAdapter() != null && nav.getAdapter().getItemCount() > 0);
        // Log lines read "path -> status".
        assertTrue(backend.log().stream().anyMatch(l -> l.contains("/app/themes/allThemes/api/1_8 -> 200")));
        // a selection image loads the first url of the item's image list
        View image1 = main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.image1);
        // Glide keeps its request on the view under this tag, and its text names the model; the
        // trailing comma ensures the url is exactly sel_1.png and not a longer one.
        Waits.until(() -> String.valueOf(image1.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                .contains("model=" + backend.baseUrl() + "/img/sel_1.png,"));
    }

    @Test
    public void productAndFindTabsShowTheirPages() {
        MainActivity main = launch(MainActivity.class, null);
        LinearLayout bottom = main.findViewById(R.id.ll_bottom);
        bottom.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        View product = main.getSupportFragmentManager().findFragmentByTag("product").getView();
        ViewPager productPages = product.findViewById(R.id.viewPager);
        // The product tab's pager must end up with exactly four pages.
        Waits.until(() -> productPages.getAdapter() != null && productPages.getAdapter().getCount() == 4);

        bottom.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        View find = main.getSupportFragmentManager().findFragmentByTag("find").getView();
        ViewPager findPages = find.findViewById(R.id.viewPager);
        // The find tab only needs some pages.
        Waits.until(() -> findPages.getAdapter() != null && findPages.getAdapter().getCount() > 0);
    }

    @Test
    public void guidesAndMeTabsLoad() {
        MainActivity main = launch(MainActivity.class, null);
        LinearLayout bottom = main.findViewById(R.id.ll_bottom);
        bottom.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        View raiders = main.getSupportFragmentManager().findFragmentByTag("claimFragment").getView();
        ViewPager pages = raiders.findViewById(R.id.viewPager);
        Waits.until(() -> pages.getAdapter() != null && pages.getAdapter().getCount() > 0);

        bottom.getChildAt(4).performClick();
        ShadowLooper.idleMainLooper();
        // Opening the user tab issues a getInfoByPrefix request, seen in the backend log.
        Waits.until(() -> backend.log().stream().anyMatch(l -> l.contains("/app/infoConfig/api/getInfoByPrefix")));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("user").getView());
    }
}
