/*
 * Robolectric tests that drive the content screens against the backend started in setUp: article
 * detail, the comment box, asking and answering questions, the encyclopedia entry, the claim
 * centre and cases, and the benefits list. Each test opens an activity with a built Intent, polls
 * with Waits.untilAdvancingClock until the screen's lists have filled, forces a layout so rows
 * exist, and then checks visible text and the backend's JSON store side by side. Logins come from
 * AccountScreensTest.login, and the user session and RxJava hooks are cleared after every test so
 * no state carries over. The pauses of over a second before repeated taps keep each tap apart in
 * real time from the one before it.
 */
package com.briterel.wtsbxw.ui.activities;

import static com.briterel.wtsbxw.ui.activities.AccountScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.entry.AnswerList;
import com.briterel.wtsbxw.entry.HomeListInfo;
import com.briterel.wtsbxw.entry.event.LikeSuccess;
import com.briterel.wtsbxw.ui.fragments.raiders.AnswerFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import unnamed.LikeStore;
import unnamed.TimeFormatter;
import unnamed.UserSession;

/** Articles, the comment box, questions and answers, the encyclopedia entry, claims, benefits. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    private StandInBackend backend;

    @Before
    public void setUp() {
        // The backend is started, then reset, so every test begins from the same seeded store
        // whatever an earlier test added or changed.
        backend = StandInBackend.start();
        backend.reset();
        // Both storage permissions are granted up front so the picture-picking flows in the
        // comment box and the question screen are not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Settling first lets pending work finish before the session is cleared; clearing the user
        // keeps one test's login from leaking into the next, and resetting RxJavaPlugins drops the
        // TestScheduler hook installed in moreBenefitsListsThemAndOpensOne.
        Waits.settle();
        UserSession.getInstance().clearUser();
        RxJavaPlugins.reset();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Setting the component here lets callers pass an Intent that carries only extras,
        // including an Intent captured from another activity's start request.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void layout(View view, int height) {
        // Measures at exactly 480 wide and the given height, then lays out, so a RecyclerView
        // binds its rows; before this, getChildAt has no rows to return.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    private static String text(View view, int id) {
        // Reads the text of a TextView found by id under the given view; an id that is missing or
        // not a TextView fails the test with an exception rather than an assertion.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private JsonObject find(String list, String id) {
        // Holds the backend's monitor while walking the array, and returns the live JsonObject, so
        // a caller that changes it changes what the backend serves next.
        synchronized (backend) {
            for (JsonElement e : backend.store().getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        // No element with that id gives null.
        return null;
    }

    private int count(String list) {
        synchronized (backend) {
            // Reads the size under the same lock as find, so it is not read while the store is
            // being changed.
            return backend.store().getAsJsonArray(list).size();
        }
    }

    /** How many uploads the backend took. */
    private int uploads() {
        int n = 0;
        for (String line : backend.log()) {
            // Only exact successful-upload log lines count; an upload logged with any other status
            // adds nothing.
            n += line.equals("POST /app/resmgr/upload -> 200") ? 1 : 0;
        }
        return n;
    }

    /** A picture file the system picker hands back. */
    private static Intent pickedPicture(String name) throws Exception {
        // Each call writes a new file in the app's files directory, and the returned Intent points
        // at it the way a picker result would.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Taps "add picture", answers the picker with one picture, and waits for its upload. */
    private void addPicture(Activity activity, View addButton, BooleanSupplier uploaded) throws Exception {
        // Pauses over a second of real time before the tap, since callers add pictures several
        // times in a row.
        Thread.sleep(1100);
        addButton.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be started for a result with request code 188 and an image MIME type;
        // the result is then delivered under the same Intent.
        assertEquals(188, picker.requestCode);
        assertEquals("image/*", picker.intent.getType());
        // The file name uses System.nanoTime so each added picture is a separate file.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, pickedPicture("p" + System.nanoTime() + ".png"));
        // Returns only once the caller's condition holds, for example the picture list reaching
        // one item after the first add.
        Waits.untilAdvancingClock(uploaded);
    }

    @Test
    public void articleShowsItsTextAndCommentsAndReportsTheRead() throws Exception {
        // readTimes goes in as 1280; the screen reports the read, so both the header and the
        // backend's stored article should read 1281.
        Intent intent = new Intent().putExtra("articleId", "A1001").putExtra("articleTitle", "标题").putExtra("readTimes", 1280);
        ArticleDetailActivity activity = open(ArticleDetailActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waiting on RESULT_OK as well as three rows makes sure the read report has been answered
        // before the stored count is checked.
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 3 && shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        layout(list, 3000);
        // Row 0 is the header holding the title, read count and WebView; row 1 is the first
        // comment.
        View header = list.getChildAt(0);
        assertEquals("买保险前先弄清的五个概念", text(header, R.id.title));
        assertEquals("阅读 1281", text(header, R.id.readTimes));
        assertTrue(shadowOf((WebView) header.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.length() > 0);
        assertEquals("免赔额一万是每年重置吗？", text(list.getChildAt(1), R.id.content));
        assertEquals(1281, find("articles", "A1001").get("readTimes").getAsInt());
        assertEquals("66", text(activity.getWindow().getDecorView(), R.id.tvLike));

        // a like counts once and is kept on the device
        activity.findViewById(R.id.llLike).performClick();
        // One tap moves the count from 66 to 67 and records the like in LikeStore under the
        // article id.
        assertEquals("67", text(activity.getWindow().getDecorView(), R.id.tvLike));
        assertEquals("点赞成功", LikeStore.getInstance().getLikeJson("A1001"));
        // The pause keeps the second tap apart in time from the first, so an unchanged 67 means
        // the kept like was what stopped it.
        Thread.sleep(1100);
        activity.findViewById(R.id.llLike).performClick();
        assertEquals("67", text(activity.getWindow().getDecorView(), R.id.tvLike));
    }

    @Test
    public void commentIsWrittenInTheCommentBoxAndPosted() throws Exception {
        ArticleDetailActivity activity = open(ArticleDetailActivity.class, new Intent().putExtra("articleId", "A1005"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A newly opened A1005 has two rows, the header and one comment, before anything is
        // posted.
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 2);

        // not logged in: the login screen opens
        activity.findViewById(R.id.tvWriteComment).performClick();
        // With no user logged in, the comment button starts LoginProxyActivity for a result
        // instead of the comment box.
        assertEquals(LoginProxyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        login(backend, "13000000002");
        Thread.sleep(1100);
        activity.findViewById(R.id.tvWriteComment).performClick();
        ShadowActivity.IntentForResult box = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), box.intent.getComponent().getClassName());
        // getBooleanExtra defaults to true here, so a false result means the article screen set
        // has_image to false itself.
        assertFalse(box.intent.getBooleanExtra("has_image", true));

        // The comment box is opened from the very Intent the article screen asked for, and its
        // result is handed back with receiveResult, as the system would after it finishes.
        CommentActivity comment = open(CommentActivity.class, box.intent);
        ((EditText) comment.findViewById(R.id.et_content)).setText("理赔材料写得很全");
        comment.findViewById(R.id.send).performClick();
        assertTrue(comment.isFinishing());
        shadowOf(activity).receiveResult(box.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());

        // The new comment appears as row 1, straight under the header, with the logged-in user's
        // name, and the backend's comment list grows to 4.
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 3);
        layout(list, 3000);
        assertEquals("理赔材料写得很全", text(list.getChildAt(1), R.id.content));
        assertEquals("周一禾", text(list.getChildAt(1), R.id.name));
        assertEquals(4, count("articleComments"));
    }

    @Test
    public void commentBoxNeedsTextAndTakesUpToThreeUploadedPictures() throws Exception {
        login(backend, "13000000001");
        CommentActivity comment = open(CommentActivity.class, new Intent());
        // Sending with empty text shows a toast and leaves the box open.
        comment.findViewById(R.id.send).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        RecyclerView pictures = comment.findViewById(R.id.recyclerView);
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            // Each pass waits until the picture list holds n items, so a picture is only counted
            // once its upload has come back.
            addPicture(comment, comment.findViewById(R.id.addImage), () -> pictures.getAdapter().getItemCount() == n);
        }
        Thread.sleep(1100);
        // A fourth tap with three pictures shows the limit toast and starts no picker, which is
        // what the assertNull on the next started activity checks.
        comment.findViewById(R.id.addImage).performClick();
        assertEquals("最多上传3张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(comment).getNextStartedActivityForResult());

        ((EditText) comment.findViewById(R.id.et_content)).setText("附图");
        Thread.sleep(1100);
        comment.findViewById(R.id.send).performClick();
        // The result Intent carries the text under CONTENT and the uploaded picture URLs under
        // IMAGE_URL; each URL points at the backend's /files/ path.
        Intent result = shadowOf(comment).getResultIntent();
        assertEquals("附图", result.getCharSequenceExtra("CONTENT").toString());
        ArrayList<String> urls = result.getStringArrayListExtra("IMAGE_URL");
        assertEquals(3, urls.size());
        assertTrue(urls.get(0).startsWith(backend.baseUrl() + "/files/"));
    }

    @Test
    public void questionIsAskedWithAPictureAndTheLimitIsThree() throws Exception {
        login(backend, "13000000003");
        ToAskActivity ask = open(ToAskActivity.class, new Intent());
        ask.findViewById(R.id.toAsk).performClick();
        assertEquals("问题不能为空", ShadowToast.getTextOfLatestToast());

        RecyclerView grid = ask.findViewById(R.id.recycler);
        layout(grid, 400);
        // At first the grid holds only the add cell.
        assertEquals(1, grid.getAdapter().getItemCount());
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            layout(grid, 400);
            // The add cell is always the last child, so the tap goes there; the wait counts
            // backend uploads rather than grid cells because the grid also counts the add cell.
            addPicture(ask, grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.fiv), () -> uploads() == n);
        }
        // three pictures: the add cell is gone
        layout(grid, 400);
        assertEquals(3, grid.getChildCount());

        EditText question = ask.findViewById(R.id.et_question);
        question.setText("意外险能报销门诊吗？");
        // The question text is 10 characters long, so the counter reads 10 out of the 360 allowed.
        assertEquals("10/360", text(ask.getWindow().getDecorView(), R.id.tv_question_num));
        int before = count("posts");
        Thread.sleep(1300);
        ask.findViewById(R.id.toAsk).performClick();
        Waits.untilAdvancingClock(ask::isFinishing);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
        // The newest post is the last element of the backend's posts array; its imgUrls is one
        // comma-separated string, so splitting it gives the three uploaded pictures.
        assertEquals(before + 1, count("posts"));
        JsonArray posts;
        synchronized (backend) {
            posts = backend.store().getAsJsonArray("posts");
        }
        JsonObject post = posts.get(posts.size() - 1).getAsJsonObject();
        assertEquals("意外险能报销门诊吗？", post.get("content").getAsString());
        assertEquals(3, post.get("imgUrls").getAsString().split(",").length);
    }

    /** Receives the like the detail screen posts for the list it was opened from. */
    public static class LikeListener {
        final List<LikeSuccess> events = new ArrayList<>();

        @Subscribe
        public void onLike(LikeSuccess event) {
            events.add(event);
        }
    }

    @Test
    public void guidesQaListLikeCountsAtThePost() throws Exception {
        login(backend, "13000000001");
        MainActivity main = open(MainActivity.class, new Intent());
        ((LinearLayout) main.findViewById(R.id.ll_bottom)).getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        Fragment raiders = main.getSupportFragmentManager().findFragmentByTag("claimFragment");
        TabLayout tabs = raiders.getView().findViewById(R.id.tabLayout);
        Waits.untilAdvancingClock(() -> tabs.getTabCount() > 0);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are matched by the text of their custom views, so the test does not depend on
            // where the Q&A tab sits.
            if ("问答".equals(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString())) {
                tabs.getTabAt(i).select();
            }
        }
        ShadowLooper.idleMainLooper();
        // A one-element array lets the polling lambda hand the found RecyclerView out, since a
        // lambda cannot assign a local variable.
        RecyclerView[] list = new RecyclerView[1];
        Waits.untilAdvancingClock(() -> {
            for (Fragment page : raiders.getChildFragmentManager().getFragments()) {
                if (page instanceof AnswerFragment && page.getView() != null) {
                    list[0] = page.getView().findViewById(R.id.recyclerView);
                }
            }
            // More than one item is required before reading the first row's data.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 1;
        });
        layout(list[0], 3000);
        // The adapter's first AnswerList is the same object the row is bound to, so its getUps can
        // be polled directly.
        AnswerList post = (AnswerList) ((BaseQuickAdapter<?, ?>) list[0].getAdapter()).getData().get(0);
        String id = post.getId();
        // With ups at N before the tap, the wait requires N+1 both in the backend's post and in
        // the row's data object before the row is laid out again.
        int ups = find("posts", id).get("ups").getAsInt();
        list[0].getChildAt(0).findViewById(R.id.ll_like).performClick();
        // the backend counts it, then its answer reaches the row
        Waits.untilAdvancingClock(() -> find("posts", id).get("ups").getAsInt() == ups + 1 && String.valueOf(ups + 1).equals(post.getUps()));
        layout(list[0], 3000);
        assertEquals(String.valueOf(ups + 1), text(list[0].getChildAt(0), R.id.tv_like));
    }

    @Test
    public void questionDetailShowsRepliesTakesALikeAndAReply() throws Exception {
        InsuranceAskDetailActivity detail = open(InsuranceAskDetailActivity.class,
                new Intent().putExtra("id", "Q1002").putExtra("position", 3));
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 3);
        layout(list, 3000);
        assertEquals("有甲状腺结节还能买百万医疗吗？", text(list.getChildAt(0), R.id.content));
        // Q1002 carries one picture, so only the first image slot is visible.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.image1).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.image2).getVisibility());

        login(backend, "13000000001");
        LikeListener listener = new LikeListener();
        // EventBus.getDefault is shared across the whole process, so the listener is unregistered
        // in finally even when the wait fails.
        EventBus.getDefault().register(listener);
        try {
            list.getChildAt(0).findViewById(R.id.ll_like).performClick();
            Waits.untilAdvancingClock(() -> listener.events.size() == 1);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(3, listener.events.get(0).position);
        // The ups in the event must match the backend's stored count after the like, and the like
        // is kept in LikeStore under Q1002.
        assertEquals(String.valueOf(find("posts", "Q1002").get("ups").getAsInt()), listener.events.get(0).ups);
        assertEquals("点赞成功", LikeStore.getInstance().getLikeJson("Q1002"));

        Thread.sleep(1100);
        detail.findViewById(R.id.tvSend).performClick();
        // An empty reply shows a toast and posts nothing.
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.et_reply)).setText("可以先做体检再看核保结果");
        Thread.sleep(1100);
        detail.findViewById(R.id.tvSend).performClick();
        // A posted reply adds a fourth row to the list and a third reply in the backend's replys
        // array.
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(3, find("posts", "Q1002").getAsJsonArray("replys").size());
    }

    @Test
    public void myAskListsMyQuestionsAndMyAnswers() throws Exception {
        login(backend, "13000000001");
        MyAskActivity mine = open(MyAskActivity.class, new Intent());
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        // the empty view alone also counts as one item: wait for the post itself
        Waits.untilAdvancingClock(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1 && list.getAdapter().getItemCount() == 1);
        layout(list, 2000);
        assertEquals("给父母买保险有年龄限制吗？", text(list.getChildAt(0), R.id.content));

        TabLayout tabs = mine.findViewById(R.id.tabLayout);
        // Tab 1 lists the user's answers; tapping one opens the question's detail screen.
        tabs.getTabAt(1).select();
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() == 2);
        layout(list, 2000);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(InsuranceAskDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void encyclopediaEntryShowsItsTextAndCloses() {
        InsuranceEncyclopediaDetailActivity entry = open(InsuranceEncyclopediaDetailActivity.class,
                new Intent().putExtra("title", "等待期").putExtra("html", "<p>合同生效后的一段时间</p>"));
        // The title and HTML come only from the Intent extras; the WebView must be given exactly
        // that HTML, with nothing loaded from the backend.
        assertEquals("等待期", text(entry.getWindow().getDecorView(), R.id.textTitle));
        assertEquals("<p>合同生效后的一段时间</p>",
                shadowOf((WebView) entry.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        entry.findViewById(R.id.delete).performClick();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void claimCentreShowsFiguresCasesAndArticlesAndCallsForAOneClickClaim() throws Exception {
        ClaimActivity claim = open(ClaimActivity.class, new Intent());
        RecyclerView list = claim.findViewById(R.id.recyclerView);
        // Three conditions are polled together because the list, the banner and the description
        // are filled by separate responses.
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() > 1
                && claim.findViewById(R.id.flBanner).getVisibility() == View.VISIBLE
                && claim.findViewById(R.id.desc).getVisibility() == View.VISIBLE);
        assertTrue(text(claim.getWindow().getDecorView(), R.id.desc).contains("2019年1月1日—2024年5月20日"));
        layout(list, 3000);
        assertEquals("守护平凡：夜班公交司机", text(list.getChildAt(1), R.id.title));

        claim.findViewById(R.id.tvMoreLiPei).performClick();
        // The more-cases link opens ClaimCaseActivity.
        assertEquals(ClaimCaseActivity.class.getName(), shadowOf(claim).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(1100);
        claim.findViewById(R.id.tvYjLp).performClick();
        // The one-click claim button first shows a confirm dialog; only tapping its yes button
        // starts the dial Intent with the claim number.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        Intent dial = shadowOf(claim).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void claimCasesSaySameDayForAZeroDayClaim() throws Exception {
        // find returns the live JSON object, so setting claimDays to 0 before the screen opens
        // changes what the backend serves for L1002.
        find("claimCases", "L1002").addProperty("claimDays", 0);
        ClaimCaseActivity cases = open(ClaimCaseActivity.class, new Intent());
        RecyclerView list = cases.findViewById(R.id.recyclerView);
        Waits.untilAdvancingClock(() -> list.getAdapter().getItemCount() > 2);
        layout(list, 3000);
        // A row with 3 claim days reads as a number of days, while the zero-day row reads as
        // same-day.
        assertEquals("理赔时效: 3天", text(list.getChildAt(0), R.id.length));
        assertEquals("2024年05月20日赔付", text(list.getChildAt(0), R.id.time));
        assertEquals("理赔时效: 当天", text(list.getChildAt(1), R.id.length));
        assertEquals("运动扭伤门诊女士", text(list.getChildAt(1), R.id.name));
    }

    @Test
    public void moreBenefitsListsThemAndOpensOne() {
        // Both activity times lie far after the current time passed as EXTRA_TIMESTAMP, so the row
        // reads not yet started; a tap opens a screen with the item's url as an extra.
        HomeListInfo.ThemesItemListBean item = new Gson().fromJson(
                "{\"url\":\"https://portal.example/m/fuli\",\"activityTime\":[\"2099-01-01 00:00:00\",\"2099-01-02 00:00:00\"]}",
                HomeListInfo.ThemesItemListBean.class);
        Intent intent = new Intent().putExtra(MoreFuLiActivity.EXTRA_DATA, new ArrayList<>(Arrays.asList(item)))
                .putExtra(MoreFuLiActivity.EXTRA_TIMESTAMP, System.currentTimeMillis());
        MoreFuLiActivity more = open(MoreFuLiActivity.class, intent);
        RecyclerView list = more.findViewById(R.id.recyclerView);
        layout(list, 2000);
        assertEquals(1, list.getChildCount());
        assertEquals("活动未开始", text(list.getChildAt(0), R.id.timeDesc));
        list.getChildAt(0).performClick();
        assertEquals("https://portal.example/m/fuli", shadowOf(more).getNextStartedActivity().getStringExtra("url"));

        // an hour left (and the half second the screen takes to show) reads 1:00:00
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        HomeListInfo.ThemesItemListBean hourLeft = new Gson().fromJson(
                "{\"activityTime\":[\"2030-01-01 10:00:00\",\"2030-01-01 12:00:00\"]}", HomeListInfo.ThemesItemListBean.class);
        MoreFuLiActivity timed = open(MoreFuLiActivity.class, new Intent()
                .putExtra(MoreFuLiActivity.EXTRA_DATA, new ArrayList<>(Arrays.asList(hourLeft)))
                .putExtra(MoreFuLiActivity.EXTRA_TIMESTAMP, TimeFormatter.parseDate("2030-01-01 11:00:00", "yyyy-MM-dd HH:mm:ss") - 500));
        RecyclerView timedList = timed.findViewById(R.id.recyclerView);
        layout(timedList, 2000);
        // triggerActions runs only the work due at the TestScheduler's current time without moving
        // it forward, so exactly the first countdown value is shown once the main looper has run.
        clock.triggerActions();
        ShadowLooper.idleMainLooper();
        View time = timedList.getChildAt(0);
        assertEquals("1", text(time, R.id.tvHour));
        assertEquals("00", text(time, R.id.tvMinute));
        assertEquals("00", text(time, R.id.tvSecond));
    }
}
