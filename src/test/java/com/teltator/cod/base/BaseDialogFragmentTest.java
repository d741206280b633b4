/*
 * Checks that a dialog shown after its host has saved state is not added at once, but is added and
 * showing once the host restarts and resumes.
 */
package com.teltator.cod.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    @Test
    public void showAfterHostSavedStateWaitsForResume() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // After saveInstanceState, a plain fragment commit on this manager would throw, which is
        // the case show must handle.
        host.pause().saveInstanceState(new Bundle()).stop();

        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.show(host.get().getSupportFragmentManager(), "later");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());

        // Restarting and resuming the host is what lets the held-back show go through.
        host.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isAdded());
        assertTrue(dialog.getDialog().isShowing());
    }
}
