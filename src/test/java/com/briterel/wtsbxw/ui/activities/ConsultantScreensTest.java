/*
 * Drives the consultant screens under Robolectric against a backend started through
 * StandInBackend, checking both what each screen shows and what it writes to that backend's JSON
 * store. Each test starts from a reset store and an empty UserSession. It signs in with
 * AccountScreensTest.login or a WeChat-only user where needed, builds an activity, and waits
 * through Waits for asynchronous loads. It then clicks views and checks started intents, dialogs,
 * toasts and the store. UserSession is a process-wide singleton, so it is cleared both before and
 * after every test.
 */
package com.briterel.wtsbxw.ui.activities;

import static com.briterel.wtsbxw.ui.activities.AccountScreensTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.entry.Agent;
import com.briterel.wtsbxw.entry.ChooseConsultantBean;
import com.briterel.wtsbxw.entry.User;
import com.briterel.wtsbxw.entry.event.LoginEvent;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.StandInBackend;
import unnamed.ApiClient;
import unnamed.RequestBodies;
import unnamed.UserSession;

/** The consultant screens (issue 9) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConsultantScreensTest {
    /**
     * Set fresh in setUp; every direct read or write of its store in this class happens inside
     * synchronized (backend).
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        // Resetting puts the seeded data back, so fixed counts such as the 8 list rows, the 2
        // comments and a single reservation hold whichever test ran before.
        backend.reset();
        // Every test begins logged out; the first CheckAgentActivity check and the logged-out 选TA
        // clicks depend on this.
        UserSession.getInstance().clearUser();
    }

    @After
    public void tearDown() {
        Waits.settle();
        // Cleared again so no signed-in user is left behind for the next test in the same process.
        UserSession.getInstance().clearUser();
    }

    // ------------------------------------------------------------------ helpers

    /** The row at an adapter position, bound even when it lies outside the visible area. */
    private static View row(RecyclerView list, int position) {
        // Returns null for positions that were never laid out. A fresh holder is then created and
        // bound by hand, so its views carry the bound data even though they are not part of the
        // list's on-screen hierarchy.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            RecyclerView.Adapter adapter = list.getAdapter();
            holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
        }
        return holder.itemView;
    }

    private static void click(View view) {
        // Idling the main looper after the click lets work posted by the click (started
        // activities, dialogs, toasts) finish before the caller asserts.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The bind result dialog (not the loading one) is up. */
    private static boolean resultDialogShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A loading dialog and the result dialog both register with ShadowDialog; only the result
        // layout has R.id.ok, which is how the two are told apart.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ok) != null;
    }

    private static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // asserted only once and a later call sees the next one or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Scans the store's users array by id; returns null when the user is absent, has no agent key,
     * or the agent is JSON null.
     */
    private String agentOf(String userId) {
        synchronized (backend) {
            for (JsonElement u : backend.store().getAsJsonArray("users")) {
                JsonObject user = u.getAsJsonObject();
                if (userId.equals(user.get("id").getAsString())) {
                    return user.has("agent") && !user.get("agent").isJsonNull() ? user.get("agent").getAsString() : null;
                }
            }
        }
        return null;
    }

    /**
     * Logs in through the WeChat code endpoint and saves the result as the session user; the
     * screens below treat this user as having no phone and send it to BindPhoneActivity.
     */
    private static void saveWeChatOnlyUser() {
        ArrayMap<String, Object> body = new ArrayMap<>();
        body.put("code", "wx-code-new");
        User user = ApiClient.getService().loginWithWechat(RequestBodies.buildJsonBody(body)).blockingFirst();
        assertTrue(UserSession.getInstance().saveUser(user));
        assertEquals("", user.getData().getId());
    }

    private static Agent.Person goldAgent() {
        // The first entry of jpList, which these tests expect to be 许知远 with qywxId qw_a01.
        return ApiClient.getService().appAgent().blockingFirst().data.jpList.get(0);
    }

    // ------------------------------------------------------------------ CheckAgentActivity

    @Test
    public void checkAgentSendsEachUserToTheRightPlace() {
        // With no user the redirect happens during setup itself, so no wait is needed before the
        // asserts.
        CheckAgentActivity nobody = Robolectric.buildActivity(CheckAgentActivity.class).setup().get();
        assertTrue(nobody.isFinishing());
        assertEquals(ChooseConsultantActivity.class.getName(), startedClass(nobody));

        saveWeChatOnlyUser();
        CheckAgentActivity noPhone = Robolectric.buildActivity(CheckAgentActivity.class).setup().get();
        assertEquals("当前账号需先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(BindPhoneActivity.class.getName(), startedClass(noPhone));

        login(backend, "13000000001"); // bound to qw_a01
        // A signed-in user's consultant is looked up asynchronously, so the test waits for finish
        // and then checks that the person extra carries the qywxId held in the store.
        CheckAgentActivity bound = Robolectric.buildActivity(CheckAgentActivity.class).setup().get();
        Waits.until(bound::isFinishing);
        Intent detail = shadowOf(bound).getNextStartedActivity();
        assertEquals(ChooseConsultantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("qw_a01", ((Agent.Person) detail.getParcelableExtra("person")).qywxId);

        login(backend, "13000000003"); // no consultant yet
        // 13000000003 has no agent in the seeded store, so it is sent to pick one.
        CheckAgentActivity unbound = Robolectric.buildActivity(CheckAgentActivity.class).setup().get();
        Waits.until(unbound::isFinishing);
        assertEquals(ChooseConsultantActivity.class.getName(), startedClass(unbound));
    }

    // ------------------------------------------------------------------ ChooseConsultantActivity

    @Test
    public void chooseConsultantListsAndBindsAfterTheLogin() {
        ChooseConsultantActivity choose = Robolectric.buildActivity(ChooseConsultantActivity.class).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerView2);
        // the header row is in the list's views only once a layout ran while the list showed
        RecyclerView gold = row(list, 0).findViewById(R.id.recyclerView1);
        // The gold list nested in the header row loads on its own, so its 2 items are awaited
        // before reading names.
        Waits.until(() -> gold.getAdapter().getItemCount() == 2);
        assertEquals("许知远", ((TextView) row(gold, 0).findViewById(R.id.name)).getText().toString());
        // header, "资深顾问", 2 seniors, "热门文章", 3 articles
        assertEquals(8, list.getAdapter().getItemCount());
        // Layout traced from the count: 0 header, 1 title, 2 and 3 seniors, 4 the articles title,
        // 5 to 7 articles.
        assertEquals("资深顾问", ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString());
        assertEquals("沈青", ((TextView) row(list, 2).findViewById(R.id.name)).getText().toString());

        // Logged out, 选TA only opens the login proxy; no bindAgent request reaches the backend.
        click(row(list, 2).findViewById(R.id.chooseTa));
        assertEquals(LoginProxyActivity.class.getName(), startedClass(choose));
        assertTrue(backend.log().stream().noneMatch(l -> l.contains("bindAgent")));

        login(backend, "13000000003");
        // Posting the login event resumes the bind for the consultant chosen before login, here 沈青
        // (qw_a03).
        EventBus.getDefault().post(new LoginEvent(true));
        Waits.until(ConsultantScreensTest::resultDialogShows);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已成功绑定顾问 沈青 ", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("qw_a03", agentOf("U10003"));

        // Confirming the result opens that consultant's detail and closes the chooser.
        click(dialog.findViewById(R.id.ok));
        Intent detail = shadowOf(choose).getNextStartedActivity();
        assertEquals(ChooseConsultantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void chooseConsultantOpensAHotArticleAndCountsTheRead() {
        synchronized (backend) { // a tag with a trailing comma has one part
            for (JsonElement a : backend.store().getAsJsonArray("articles")) {
                // Changes the seeded tag for A1003 before the activity loads, so the row bound at
                // position 6 shows it.
                if ("A1003".equals(a.getAsJsonObject().get("id").getAsString())) a.getAsJsonObject().addProperty("tag", "进阶,");
            }
        }
        ChooseConsultantActivity choose = Robolectric.buildActivity(ChooseConsultantActivity.class).setup().get();
        RecyclerView list = choose.findViewById(R.id.recyclerView2);
        Waits.until(() -> list.getAdapter().getItemCount() == 8);
        View tagged = row(list, 6);
        assertEquals("进阶", ((TextView) tagged.findViewById(R.id.tag1)).getText().toString());
        // A tag of "进阶," splits into one part, so tag1 gets it and tag2 stays INVISIBLE.
        assertEquals(View.INVISIBLE, tagged.findViewById(R.id.tag2).getVisibility());
        View article = row(list, 5);
        // The read count is captured before opening, to check the increment after return.
        String reads = ((TextView) article.findViewById(R.id.num)).getText().toString();
        click(article.findViewById(R.id.content_layout));

        Intent intent = shadowOf(choose).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("A2001", intent.getStringExtra("articleId"));
        assertEquals("健康险怎么选，一文看懂", intent.getStringExtra("articleTitle"));
        // Returning RESULT_OK from the article makes the screen add one to that article's
        // readTimes in the adapter data.
        shadowOf(choose).receiveResult(intent, Activity.RESULT_OK, null);
        List<ChooseConsultantBean> data = ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData();
        // Row 5 maps to data index 4 because the header row is not part of getData.
        assertEquals(Integer.parseInt(reads) + 1, ((Agent.Article) data.get(4).data).articleInfo.readTimes);

        // back from the article, a logged-out 选TA still binds once the login lands
        click(row(list, 2).findViewById(R.id.chooseTa));
        assertEquals(LoginProxyActivity.class.getName(), startedClass(choose));
        login(backend, "13000000003");
        EventBus.getDefault().post(new LoginEvent(true));
        Waits.until(ConsultantScreensTest::resultDialogShows);
        assertEquals("qw_a03", agentOf("U10003"));
    }

    // ------------------------------------------------------------------ AllConsultantActivity

    @Test
    public void allConsultantsAreSearchedAndOneIsBound() {
        login(backend, "13000000003");
        // With a logged-in user that has a phone, the full list of 4 loads and the search bar is
        // visible.
        AllConsultantActivity all = Robolectric.buildActivity(AllConsultantActivity.class).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.VISIBLE, all.findViewById(R.id.llSearch).getVisibility());

        ((EditText) all.findViewById(R.id.clearEditText)).setText("沈");
        // Idling 300 ms lets any search posted with a delay on the main looper run before waiting
        // for the filtered list of 1.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Waits.until(() -> list.getAdapter().getItemCount() == 1);
        View first = row(list, 0);
        assertEquals("沈青", ((TextView) first.findViewById(R.id.name)).getText().toString());
        assertEquals("银保监会执业证号:ZY00000003", ((TextView) first.findViewById(R.id.tvLicenseNumber)).getText().toString());

        // Already logged in with a phone, so the bind runs directly and no login proxy is started.
        click(first.findViewById(R.id.chooseTa));
        Waits.until(ConsultantScreensTest::resultDialogShows);
        assertEquals("qw_a03", agentOf("U10003"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertEquals(ChooseConsultantDetailActivity.class.getName(), startedClass(all));
    }

    @Test
    public void bindingNeedsALoggedInUserWithAPhone() {
        AllConsultantActivity all = Robolectric.buildActivity(AllConsultantActivity.class).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 4);
        click(row(list, 0).findViewById(R.id.chooseTa));
        // Logged out, 选TA only opens the login proxy.
        assertEquals(LoginProxyActivity.class.getName(), startedClass(all));

        saveWeChatOnlyUser();
        click(row(list, 1).findViewById(R.id.chooseTa));
        assertEquals("当前账号需先绑定手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(BindPhoneActivity.class.getName(), startedClass(all));
        // Neither refused case sends a bindAgent or currAgent request.
        assertTrue(backend.log().stream().noneMatch(l -> l.contains("bindAgent") || l.contains("currAgent")));

        // already bound: the bound consultant is shown, not replaced
        login(backend, "13000000001");
        // 13000000001 is already bound to qw_a01; choosing row 2 shows the existing consultant and
        // leaves the store unchanged.
        click(row(list, 2).findViewById(R.id.chooseTa));
        Waits.until(ConsultantScreensTest::resultDialogShows);
        assertEquals("您已绑定顾问 许知远 ，无需再次绑定", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString());
        assertEquals("qw_a01", agentOf("U10001"));
    }

    // ------------------------------------------------------------------ ChooseConsultantDetailActivity

    @Test
    public void theDetailCallsCopiesTheWeChatIdBooksAndComments() {
        login(backend, "13000000001");
        // The person is passed as a parcelable extra, and the fields are checked right after setup
        // with no wait.
        Agent.Person person = goldAgent();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseConsultantDetailActivity.class).putExtra("person", person);
        ChooseConsultantDetailActivity detail = Robolectric.buildActivity(ChooseConsultantDetailActivity.class, intent).setup().get();
        assertEquals("许知远", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("8", ((TextView) detail.findViewById(R.id.workNum)).getText().toString());
        assertEquals("ZY00000001", ((TextView) detail.findViewById(R.id.tvLicenseNumber)).getText().toString());

        // The phone view opens the dialer with a tel: URI rather than placing a call.
        click(detail.findViewById(R.id.tvPhone));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13100000001", dial.getDataString());

        // Tapping WeChat copies the id to the clipboard and shows a dialog whose text begins with
        // it.
        click(detail.findViewById(R.id.tvWx));
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx_agent_01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Dialog weChat = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) weChat.findViewById(R.id.content)).getText().toString().startsWith("wx_agent_01"));
        click(weChat.findViewById(R.id.ok));

        click(detail.findViewById(R.id.tvReserve));
        Dialog booking = ShadowDialog.getLatestDialog();
        assertTrue(booking.isShowing());
        // The time slots are the third child of the dialog content's parent; its third child is
        // the slot later stored as 11:00-12:00.
        ViewGroup times = (ViewGroup) ((ViewGroup) booking.findViewById(R.id.content).getParent()).getChildAt(2);
        click(times.getChildAt(2));
        assertTrue(times.getChildAt(2).isSelected());
        click(booking.findViewById(R.id.ok));
        // The reservation is written asynchronously, so the test polls the store under the lock
        // until one entry exists.
        Waits.until(() -> {
            synchronized (backend) {
                return backend.store().getAsJsonArray("reservations").size() == 1;
            }
        });
        synchronized (backend) {
            JsonObject reservation = backend.store().getAsJsonArray("reservations").get(0).getAsJsonObject();
            assertEquals("qw_a01", reservation.get("qywxId").getAsString());
            assertEquals("11:00-12:00", reservation.get("reserveTime").getAsString());
        }

        // On the detail screen 选TA opens CommentActivity; its RESULT_OK carrying a CharSequence
        // under CONTENT makes the detail post that comment.
        click(detail.findViewById(R.id.chooseTa));
        Intent toComment = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), toComment.getComponent().getClassName());
        shadowOf(detail).receiveResult(toComment, Activity.RESULT_OK,
                new Intent().putExtra("CONTENT", new SpannableStringBuilder("讲得很清楚")));
        // Waits for the backend's log entry of the comment request before reading the list back.
        Waits.until(() -> backend.log().contains("POST /app/agent/api/comment/add -> 200"));
        // Reads the comments back through the API to prove the posted text was stored for qw_a01.
        assertTrue(ApiClient.getService().agentCommentList(RequestBodies.buildJsonBody(java.util.Collections.singletonMap("qywxId", "qw_a01")))
                .blockingFirst().data.stream().anyMatch(c -> "讲得很清楚".equals(c.commentContent)));
    }

    @Test
    public void theDetailHasTwoTabsAndLoadsTheBoundConsultantById() {
        login(backend, "13000000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseConsultantDetailActivity.class).putExtra("", "qw_a01");
        ChooseConsultantDetailActivity detail = Robolectric.buildActivity(ChooseConsultantDetailActivity.class, intent).setup().get();
        // Here the consultant is fetched by id after setup, so the name is awaited.
        Waits.until(() -> "许知远".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));

        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        ViewPager pager = detail.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getTabCount());
        // Selecting the second tab switches the pager; its page holds llGo, which opens the
        // insurance mall.
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        View go = pager.findViewById(R.id.llGo);
        assertNotNull(go);
        click(go);
        assertEquals(InsuranceMallActivity.class.getName(), startedClass(detail));

        ChooseConsultantDetailActivity nothing = Robolectric.buildActivity(ChooseConsultantDetailActivity.class).setup().get();
        // Without extras the detail screen finishes at once.
        assertTrue(nothing.isFinishing());
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ AgentCommentActivity

    @Test
    public void aConsultantsCommentsAreListed() {
        // The consultant id comes in the id extra; the seeded store holds 2 comments for qw_a01.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentCommentActivity.class).putExtra("id", "qw_a01");
        AgentCommentActivity comments = Robolectric.buildActivity(AgentCommentActivity.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        Waits.until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("方案很贴合预算。", ((TextView) row(list, 0).findViewById(R.id.comment)).getText().toString());
        assertEquals("陈澄", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        // The empty view is hidden once the list has rows.
        assertEquals(View.GONE, comments.findViewById(R.id.emptyView).getVisibility());

        AgentCommentActivity none = Robolectric.buildActivity(AgentCommentActivity.class).setup().get();
        assertTrue(none.isFinishing());
        // Without an id the activity finishes before setting its layout, so no list view is found.
        assertNull(none.findViewById(R.id.recyclerView));
    }
}
