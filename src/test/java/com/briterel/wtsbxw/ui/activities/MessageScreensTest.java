/*
 * Drives MessageActivity and MainActivity under Robolectric against the local backend. It checks
 * that tapping a message reports it read, that read marks kept in MsgStore survive a reload, that
 * the home bell follows unread activity messages, that read-all asks before marking, and that a
 * failed reload stops both lists' spinners. Each test starts from a reset backend, an emptied
 * MsgStore and a logged-in user, and tearDown lets queued work settle before clearing the session.
 * listOf and loaded find a page's RecyclerView among the attached fragments, so each test waits on
 * loaded before it touches any row.
 */
package com.briterel.wtsbxw.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.entry.MessageListBean;
import com.briterel.wtsbxw.entry.MsgReceiver;
import com.briterel.wtsbxw.ui.fragments.message.ActivityMsgFragment;
import com.briterel.wtsbxw.ui.fragments.message.MyMsgFragment;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import backend.StandInBackend;
import unnamed.MsgStore;
import unnamed.UserSession;

/** Issue 7: my messages, activity messages and read-all; the home bell. */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    /**
     * Started for each test; its request log and its store are what the assertions read and
     * change.
     */
    private StandInBackend backend;

    @Before
    public void setUp() {
        backend = StandInBackend.start();
        backend.reset();
        MsgStore.getInstance().clearMsgs(); // its database outlives a test
        // Every test runs as this account; the bell test clears the session again so the backend
        // shows no unread messages of the user's own.
        AccountScreensTest.login(backend, "13000000001");
    }

    @After
    public void tearDown() {
        // Queued work is let run before the session is cleared, so a late callback does not see a
        // missing user or land in the next test.
        Waits.settle();
        UserSession.getInstance().clearUser();
    }

    /**
     * Returns the list of the first attached fragment of the given page type whose view exists, or
     * null while no such fragment has a view yet.
     */
    private static RecyclerView listOf(MessageActivity screen, Class<? extends Fragment> page) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    /**
     * True only when the list has an adapter with at least one row, so an empty answer from the
     * server never counts as loaded.
     */
    private static boolean loaded(MessageActivity screen, Class<? extends Fragment> page) {
        RecyclerView list = listOf(screen, page);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    @Test
    public void openingMyMessageMarksItReadOnTheServer() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Waits.until(() -> loaded(screen, MyMsgFragment.class));
        RecyclerView list = listOf(screen, MyMsgFragment.class);
        // A RecyclerView that was never laid out has no children, so it is measured and laid out
        // in a fixed 480x800 frame to bind its first rows before getChildAt is used.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int unread = -1;
        // Finds the first bound row whose readView is visible, which marks it unread; unread stays
        // -1 when no row shows the mark.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.readView).getVisibility() == View.VISIBLE) {
                unread = i;
                break;
            }
        }
        assertTrue(unread >= 0);
        list.getChildAt(unread).performClick();
        // The tap is checked only through the backend's request log: some GET to the read endpoint
        // must appear.
        Waits.until(() -> backend.log().stream().anyMatch(l -> l.startsWith("GET /app/appMessage/api/read")));
    }

    @Test
    public void activityMessagesKeepTheirReadStateIncludingOnesOpenedFromAPush() {
        // Seeds MsgStore with M2002 already marked before the screen opens, so that row's state
        // can only come from local storage.
        MsgStore.getInstance().saveMsg("M2002", "已读"); // as a tapped push notification leaves it
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Page 1 of the pager holds the activity messages; idling the main looper lets the pager
        // create that fragment.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Waits.until(() -> loaded(screen, ActivityMsgFragment.class));
        RecyclerView list = listOf(screen, ActivityMsgFragment.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The first row keeps its unread mark, while the second, expected to be the seeded
        // message, hides it with INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.readView).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.readView).getVisibility());

        list.getChildAt(0).performClick();
        // Tapping an activity message records it in MsgStore under its id, which is how its read
        // state is kept.
        assertNotNull(MsgStore.getInstance().getMsgJson("M2001"));
    }

    /** Opens the activity messages from the bell, taps the unread rows when asked, and goes back. */
    private static void visitActivityMessages(Intent open, boolean readThem) {
        // Built from the intent MainActivity started, so the screen gets exactly the extras the
        // bell gave it.
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        Waits.until(() -> loaded(screen, ActivityMsgFragment.class));
        RecyclerView list = listOf(screen, ActivityMsgFragment.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // readThem is part of the loop condition, so with false no row is tapped and with true
        // every bound row is clicked once.
        for (int i = 0; readThem && i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
        }
        // The screen is left through its own back view, as a user would leave it.
        screen.findViewById(R.id.backView).performClick();
    }

    @Test
    public void anUnreadActivityMessageLightsTheHomeBellUntilItIsRead() {
        UserSession.getInstance().clearUser(); // the backend then holds no unread message of the user's own
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The bell is the iv_msg view of the fragment tagged home; its selected state is what
        // lights it.
        View bell = main.get().getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.iv_msg);
        Waits.settle();
        assertFalse(bell.isSelected());

        bell.performClick();
        // MainActivity is paused while the message screen runs and resumed afterwards, as for a
        // real visit to another screen; the bell is then awaited after the resume.
        main.pause();
        visitActivityMessages(shadowOf(main.get()).getNextStartedActivity(), false);
        main.resume();
        // The unread activity message was left untouched, so the bell must turn selected.
        Waits.until(bell::isSelected);

        bell.performClick();
        main.pause();
        visitActivityMessages(shadowOf(main.get()).getNextStartedActivity(), true);
        main.resume();
        // After every row was tapped the bell must go back to unselected.
        Waits.until(() -> !bell.isSelected());
        // MainActivity is not tracked by tearDown, so its controller is taken through its full
        // shutdown here.
        main.pause().stop().destroy();
    }

    @Test
    public void readAllAsksThenMarksEverythingRead() {
        // also after the screen is recreated, as a rotation does
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().recreate().get();
        Waits.until(() -> loaded(screen, MyMsgFragment.class));
        screen.findViewById(R.id.readAll).performClick();
        // The confirmation is the last dialog shown; only its yes button sends the read-all
        // request.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.yes).performClick();
        Waits.until(() -> backend.log().stream().anyMatch(l -> l.startsWith("GET /app/appMessage/api/read")));
        // The adapter's data list is taken once after the request; the wait below then polls each
        // item's isReaded flag.
        List<?> shown = ((BaseQuickAdapter<?, ?>) listOf(screen, MyMsgFragment.class).getAdapter()).getData();
        Waits.until(() -> shown.stream().allMatch(m -> ((MessageListBean.DataBean) m).isReaded()));
    }

    @Test
    public void aFailedReloadStopsBothListsSpinners() {
        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        Waits.until(() -> loaded(screen, MyMsgFragment.class) && loaded(screen, ActivityMsgFragment.class));
        // The store is changed while holding the backend object's lock; putting a plain string
        // under messages is what makes the next list requests fail here.
        synchronized (backend) {
            backend.store().addProperty("messages", "broken");
        }
        // Each list's parent is the SwipeRefreshLayout whose spinner is checked.
        SwipeRefreshLayout mine = (SwipeRefreshLayout) listOf(screen, MyMsgFragment.class).getParent();
        SwipeRefreshLayout activities = (SwipeRefreshLayout) listOf(screen, ActivityMsgFragment.class).getParent();
        EventBus.getDefault().post(new MsgReceiver("新消息")); // a push reloads both lists
        // Posting the push starts both spinners at once; both must then stop even though the
        // requests fail.
        assertTrue(mine.isRefreshing() && activities.isRefreshing());
        Waits.until(() -> !mine.isRefreshing() && !activities.isRefreshing());
    }
}
