/*
 * Shows LoadingDialog twice and checks what it puts on screen. The first time it is shown from an
 * activity, with text only; the test checks the text, the default window size, that it can be
 * cancelled and that the dismiss listener runs. The second time it is shown from a fragment, with
 * a builder-set size and no cancel on outside touch. Every show or dismiss is followed by idling
 * the main looper, because the fragment transaction and dialog work are posted rather than run at
 * once.
 */
package com.teltator.cod.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltator.cod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {

    @Test
    public void showsSizedFromActivityAndFragmentAndReportsDismiss() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoadingDialog loading = new LoadingDialog.Builder().text("Saving").build();
        // A one-element array lets the lambda record the callback, since a lambda may only capture
        // effectively final locals.
        boolean[] dismissed = {false};
        loading.setDialogListener(() -> dismissed[0] = true);
        loading.showFromActivity(activity);
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = loading.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saving", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        float density = Resources.getSystem().getDisplayMetrics().density;
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The default size is 124 × 100 dp turned into pixels with the system density and
        // truncated by the int cast; at density 2.0 that is 248 × 200.
        assertEquals((int) (124 * density), size.width);
        assertEquals((int) (100 * density), size.height);
        // The default builder leaves the dialog cancelable, unlike the fixed dialog checked at the
        // end.
        assertTrue(shadowOf(dialog).isCancelable());
        // The listener flag is only checked after idling, so the dismiss callback may be delivered
        // through the looper.
        loading.dismissSafely();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);

        // From a fragment: the builder's size and a dialog that cannot be cancelled; a second show adds nothing.
        Fragment parent = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(parent, "parent").commitNow();
        LoadingDialog fixed = new LoadingDialog.Builder().width(300).height(200).canceledOnTouchOutside(false).build();
        fixed.showFromFragment(parent);
        shadowOf(Looper.getMainLooper()).idle();
        fixed.showFromFragment(parent);
        shadowOf(Looper.getMainLooper()).idle();
        // Only one child fragment remains after two showFromFragment calls, so showing again while
        // already added adds no second copy.
        assertEquals(1, parent.getChildFragmentManager().getFragments().size());
        size = fixed.getDialog().getWindow().getAttributes();
        // The builder's width and height replace the 124 × 100 dp default.
        assertEquals(300, size.width);
        assertEquals(200, size.height);
        assertFalse(shadowOf(fixed.getDialog()).isCancelable());
    }
}
