/*
 * Opens BaseShareDialogFragment with entrance 3, a share URL and an IShareResult binder that
 * records each product name passed to onShareSuccess. It then clicks share items of several
 * ShareTypes and checks the clipboard, the toasts, the intents started on the host and the
 * HiidoReporter log lines. A target app counts as present only after install() registers its
 * package with the shadow package manager, so WhatsApp stays missing. Robolectric keeps started
 * intents on a stack that getNextStartedActivity pops newest first, which sets the order of the
 * intent checks.
 */
package com.teltator.cod.setttings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.teltator.cod.R;
import com.teltator.cod.setttings.model.ShareItemBean;
import com.teltator.cod.setttings.model.ShareType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import common.IShareResult;
import tv.athena.platform.components.AeFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BaseShareDialogFragmentTest {

    /**
     * A concrete subclass of the platform's AeFragmentActivity, so Robolectric can build a host of
     * that type for the dialog.
     */
    public static class HostActivity extends AeFragmentActivity {
    }

    private static final String URL = "https://share.example/invite?id=7";

    /**
     * Holds product names in callback order; each test gets a fresh list, since JUnit creates a
     * new instance for each test method.
     */
    private final List<String> results = new ArrayList<>();
    private Application app;
    private HostActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    private BaseShareDialogFragment showDialog() {
        BaseShareDialogFragment dialog = new BaseShareDialogFragment();
        Bundle args = new Bundle();
        // This value comes back in the reporter lines as entrance=3.
        args.putInt("entrance", 3);
        args.putString("url", URL);
        // The callback is a local Stub, so onShareSuccess runs in the same process and fills
        // results before the click call returns; that is why results is asserted without idling.
        args.putBinder("callback", new IShareResult.Stub() {
            @Override
            public void onShareSuccess(String product) {
                results.add(product);
            }
        });
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "share");
        idle();
        // Passing isAdded after idle confirms the show transaction has run, so onShareItemClick
        // acts on a live dialog.
        assertTrue(dialog.isAdded());
        return dialog;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the primary clip; with nothing copied getPrimaryClip
        // gives null and this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static boolean logged(String prefix) {
        // Matches on a prefix, because a log line may carry further fields after the part being
        // checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiidoReporter")) {
            if (item.msg.startsWith(prefix)) return true;
        }
        return false;
    }

    @Test
    public void shareItemsGoToTheirTargets() {
        ShadowActivity shadow = shadowOf(activity);
        BaseShareDialogFragment dialog = showDialog();

        dialog.onShareItemClick(new ShareItemBean(ShareType.COPY_LINK, "", "Copy link"), 0);
        assertEquals(URL, clipboardText());
        assertEquals(app.getString(R.string.share_toast), ShadowToast.getTextOfLatestToast());

        // The position argument shows up in the report as index; here Facebook is sent with 2 and
        // logs index=2.
        dialog.onShareItemClick(new ShareItemBean(ShareType.MORE, "", "More"), 6);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
        // A MORE share reports the product name "system" as soon as the chooser starts.
        assertEquals(List.of("system"), results);
        idle();
        // After the main looper runs, the dialog has dismissed itself following the MORE share.
        assertFalse(dialog.isAdded());

        // Facebook: the link goes to the app first, then through the share SDK, whose result the listener toasts and reports.
        install("com.facebook.katana");
        showDialog().onShareItemClick(new ShareItemBean(ShareType.FACEBOOK, "com.facebook.katana", "Facebook"), 2);
        Intent viaSdk = shadow.getNextStartedActivity(); // the latest comes first
        assertEquals("com.facebook.katana", viaSdk.getPackage());
        assertTrue(viaSdk.getStringExtra(Intent.EXTRA_TEXT).startsWith(URL));
        Intent direct = shadow.getNextStartedActivity();
        assertEquals("com.facebook.katana", direct.getPackage());
        assertEquals(URL, direct.getStringExtra(Intent.EXTRA_TEXT));
        // The share SDK result reaches the listener as a success, which shows the share_success
        // toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.share_success)));
        assertTrue(logged("reportShareClick code=0 entrance=3"));
        // On success the report carries status=2 and failCode=0 with an empty failMsg; compare
        // status=1 and failCode=1 in the failure test.
        assertTrue(logged("reportShareResult index=2 status=2 failCode=0 failMsg= entrance=3"));
        // The clipboard now holds the share_content text, replacing the URL copied at the start.
        assertEquals(app.getString(R.string.share_content), clipboardText());
        assertEquals(List.of("system", "facebook"), results);

        // LINE: its own chat picker gets the share text followed by the link.
        install("jp.naver.line.android");
        showDialog().onShareItemClick(new ShareItemBean(ShareType.LINE, "jp.naver.line.android", "LINE"), 4);
        Intent lineSend = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jp.naver.line.android", lineSend.getComponent().getPackageName());
        // The share text and the URL are joined with no separator between them.
        assertEquals(app.getString(R.string.share_content) + URL, lineSend.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of("system", "facebook", "line"), results);
    }

    @Test
    public void missingAppsAndFailedSharesAreToasted() {
        ShadowActivity shadow = shadowOf(activity);
        BaseShareDialogFragment dialog = showDialog();

        dialog.onShareItemClick(new ShareItemBean(ShareType.WHATS_APP, "com.whatsapp", "WhatsApp"), 3);
        // The uninstalled message is formatted with the item's display name, here WhatsApp.
        assertEquals(app.getString(R.string.uninstalled, "WhatsApp"), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        assertTrue(results.isEmpty());
        // A missing app leaves the dialog open and starts no activity.
        assertTrue(dialog.isAdded());

        // Messenger is installed but takes no share: both the direct send and the share SDK fail.
        install("com.facebook.orca");
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for intents
        // nothing resolves, so Messenger is installed but can receive no share.
        shadowOf(app).checkActivities(true);
        dialog.onShareItemClick(new ShareItemBean(ShareType.MESSENGER, "com.facebook.orca", "Messenger"), 1);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.share_fail)));
        // failCode=1 is followed by a space and then the failMsg field, so the prefix stops there.
        assertTrue(logged("reportShareResult index=1 status=1 failCode=1 "));
        // The listener still receives "messenger" even though the share failed.
        assertEquals(List.of("messenger"), results);
    }
}
