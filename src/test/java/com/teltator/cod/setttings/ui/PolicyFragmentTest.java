/*
 * Adds PolicyFragment built from a bundle holding a keyPolicy URL and checks the title, the URL
 * loaded into its WebView and that the back button removes the fragment. A second fragment built
 * from an empty bundle must load no URL at all.
 */
package com.teltator.cod.setttings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltator.cod.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyFragmentTest {

    @Test
    public void showsTitleLoadsPolicyAndBackRemovesIt() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Bundle args = new Bundle();
        args.putString("keyPolicy", "https://example.com/policy.html");
        // newInstance lives in the Kotlin companion object, so Java reaches it through Companion.
        PolicyFragment fragment = PolicyFragment.Companion.newInstance(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = activity.findViewById(R.id.titleName);
        assertEquals(activity.getString(R.string.policy_page_title), title.getText().toString());
        WebView webView = activity.findViewById(R.id.fd_policy_fm_web_view);
        assertEquals("https://example.com/policy.html", shadowOf(webView).getLastLoadedUrl());

        activity.findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The back button removes the fragment, and it was added without a back-stack entry.
        assertFalse(fragment.isAdded());

        PolicyFragment empty = PolicyFragment.Companion.newInstance(new Bundle());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        // commitNow has already created the view, so getView is not null here even though the
        // looper was not idled.
        assertNull(shadowOf((WebView) empty.getView().findViewById(R.id.fd_policy_fm_web_view)).getLastLoadedUrl());
    }
}
