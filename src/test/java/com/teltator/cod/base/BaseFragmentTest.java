/*
 * Checks that BaseFragment's onBackPressed pops its own child back stack and reports the back
 * press as handled, while a sibling fragment sits in the same activity.
 */
package com.teltator.cod.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    @Test
    public void backPopsTheChildBackStackAndCountsAsHandled() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        BaseFragment parent = new BaseFragment();
        // commitNow adds both fragments at once, so the parent's child manager exists before it is
        // used below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(parent, "parent").add(new BaseFragment(), "sibling").commitNow();
        FragmentManager children = parent.getChildFragmentManager();
        children.beginTransaction().add(new Fragment(), "a").addToBackStack("a").commit();
        children.beginTransaction().add(new Fragment(), "b").addToBackStack("b").commit();
        // commit only queues work, so the queued transactions are run here, leaving two entries, a
        // and b, on the child stack.
        children.executePendingTransactions();

        assertTrue(parent.onBackPressed());
        // The pop may only be queued, so it is run before counting: two entries minus one pop
        // leaves 1.
        children.executePendingTransactions();
        assertEquals(1, children.getBackStackEntryCount());
    }
}
