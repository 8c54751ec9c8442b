/*
 * Checks that ClaimFragment and PublicWelfareFragment each still load their list when placed in a
 * bare host activity against a freshly reset backend. Each page is hosted in turn; the test then
 * waits until its adapter holds data and the bound row's ll_container has exactly two children.
 */
package com.briterel.wtsbxw.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.briterel.wtsbxw.R;
import com.briterel.wtsbxw.Waits;
import com.briterel.wtsbxw.ui.fragments.claim.ClaimFragment;
import com.briterel.wtsbxw.ui.fragments.welfare.PublicWelfareFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import backend.StandInBackend;

/** The older claim and public-welfare pages (nothing starts them) still load in a host screen. */
@RunWith(RobolectricTestRunner.class)
public class OldFragmentsTest {
    @Before
    public void setUp() {
        // Reset before every test so both pages read the same starting data.
        StandInBackend.start().reset();
    }

    /**
     * setup() drives the activity through its whole lifecycle, and commitNow() attaches the
     * fragment synchronously, so getView() is non-null as soon as this returns.
     */
    private static Fragment host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void pagesShowTheirButtonsAndLists() throws InterruptedException {
        for (Fragment f : new Fragment[]{new ClaimFragment(), new PublicWelfareFragment()}) {
            host(f);
            RecyclerView list = f.getView().findViewById(R.id.recyclerView);
            BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
            // There is no assert here: the test passes only once this condition holds for both
            // pages in turn.
            Waits.until(() -> adapter.getData().size() > 0 && list.findViewById(R.id.ll_container) != null
                    && ((ViewGroup) list.findViewById(R.id.ll_container)).getChildCount() == 2);
        }
    }
}
