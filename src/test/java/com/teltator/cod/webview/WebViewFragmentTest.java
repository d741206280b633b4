/*
 * Builds WebViewFragment through WebViewLauncher and through its factory methods. It checks URL
 * normalisation, WebView settings, the two JavaScript interfaces and bridge calls answered by
 * registered handlers, along with pull-to-refresh, feature flags, the offline error page, the
 * empty-URL toast and activity results passed to the page as javascript: URLs. show() builds a new
 * activity for each fragment and stores it in the activity field, so findViewById calls reach the
 * current one. Work that finishes off the main thread is awaited by polling: idle, check, sleep.
 */
package com.teltator.cod.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.teltator.cod.webview.fragment.WebViewFragment;

import common.JsBridge;
import common.JsHandler;
import common.JsHandlerRegistry;
import common.UserAgentConfig;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so the PNGs written do
     * not leak between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FragmentActivity activity;

    @Test
    public void launcherLoadsUrlExposesRegistryHandlersAndPullReloads() {
        // The handler is registered on a singleton before launch, so the bridge can find it by the
        // name "echo".
        JsHandlerRegistry.INSTANCE.register(new JsHandler() {
            @Override
            public String getName() {
                return "echo";
            }

            @Override
            public String handle(String params) {
                return "echo " + params;
            }
        });
        activity = Robolectric.setupActivity(FragmentActivity.class);
        WebViewLauncher.INSTANCE.launch(activity, " example.com/help ");
        idle();
        WebView webView = ((WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment")).getWebView();
        ShadowWebView web = shadowOf(webView);
        assertEquals("https://example.com/help", web.getLastLoadedUrl());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        // The user agent must end with a space followed by the configured suffix.
        assertTrue(settings.getUserAgentString().endsWith(" " + UserAgentConfig.INSTANCE.getUserAgentSuffix()));
        assertNotNull(web.getJavascriptInterface("YYClient"));

        // the page calls the bridge (on WebView's JavaScript thread) and gets the answer through its callback
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("AndroidJSInterfaceV2");
        // Arguments are the handler name, the JSON params and the page callback; the answer is
        // posted back to the main looper, hence the idle.
        bridge.invoke("echo", "{\"a\":1}", "onAnswer");
        idle();
        // The handler's text, echo {"a":1}, is passed as a quoted JS string with its inner quotes
        // escaped and wrapped in a javascript: call to onAnswer.
        assertEquals("javascript:onAnswer(\"echo {\\\"a\\\":1}\")", web.getLastEvaluatedJavascript());

        View refresh = activity.findViewById(R.id.smart_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A 400 px downward drag, from y = 20 to 420 over three moves and then a release, is
        // enough to trigger one refresh, which must reload the page once.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 120, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 420, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 420, 0));
        idle();
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void featureFlagsApply() {
        // The asserts below record what this flag combination changes compared with the launcher
        // defaults checked in the first test.
        WebView webView = show(WebViewFragment.newInstanceWithFeatureFlag("https://example.com/", 2 | 8 | 16)).getWebView();
        ShadowWebView web = shadowOf(webView);
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertNull(web.getJavascriptInterface("YYClient"));
        assertEquals(WebSettings.LOAD_DEFAULT, webView.getSettings().getCacheMode());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(web.wasClearHistoryCalled());
        assertFalse(web.wasClearFormDataCalled());
        // No progress listener is set, so this call must simply not throw.
        web.getWebChromeClient().onProgressChanged(webView, 50); // no progress listener set: nothing to tell
    }

    @Test
    public void offlineErrorShowsReloadToastAndEmptyUrlLoadsNothing() {
        WebView webView = show(WebViewFragment.newInstance("https://example.com/")).getWebView();
        // A null active network makes the fragment treat the device as offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The error argument is null; the proxied request says it is not for the main frame, so
        // the error is never read.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, subResourceRequest(), null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());
        activity.findViewById(R.id.btn_reload).performClick();
        assertEquals(activity.getString(R.string.web_error_reload_toast), ShadowToast.getTextOfLatestToast());
        // While offline, the reload button only shows a toast and never reloads the WebView.
        assertEquals(0, shadowOf(webView).getReloadInvocations());

        ShadowToast.reset();
        // A whitespace-only URL loads nothing and shows a toast instead.
        WebView empty = show(WebViewFragment.newInstance("  ")).getWebView();
        assertNull(shadowOf(empty).getLastLoadedUrl());
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pictureResultsReachPageAsJsResults() throws Exception {
        WebViewFragment fragment = show(WebViewFragment.newInstance("https://example.com/"));
        ShadowWebView web = shadowOf(fragment.getWebView());
        String picture = writePng("p.png", 40, 30);

        fragment.onActivityResult(6101, Activity.RESULT_CANCELED, null);
        // A cancelled result for 6101 reaches the page through unifiedResultToWeb with key '0' and
        // code 2.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:try{window.unifiedResultToWeb('0','{\"code\":2,"));

        fragment.onActivityResult(6102, Activity.RESULT_OK, new Intent().putExtra("portrait_clip_key", picture));
        // Reading the picture finishes off the main thread, so the URL is polled for rather than
        // read after one idle.
        String url = awaitLoad(web, "javascript:try{window.unifiedResultToWeb('2','{\"code\":1,\"message\":\"\",\"data\":");
        // The offset 7 is the length of "data":, so the substring is just the JSON array of
        // picture entries.
        JSONArray data = new JSONArray(url.substring(url.indexOf("\"data\":") + 7, url.indexOf("}');}catch")));
        assertEquals(1, data.length());
        // The width comes from the 40 × 30 PNG written above.
        assertEquals(40, data.getJSONObject(0).getInt("width"));

        fragment.onActivityResult(3010, Activity.RESULT_OK, new Intent().putExtra("portrait_clip_key", picture));
        url = awaitLoad(web, "javascript:try{window.unifiedResultToWeb('4',JSON.parse('[");
        // The offset 12 is the length of JSON.parse(', which leaves the quoted array for request
        // 3010 as the substring.
        data = new JSONArray(url.substring(url.indexOf("JSON.parse('") + 12, url.indexOf("'));}catch")));
        assertEquals(30, data.getJSONObject(0).getInt("height"));
    }

    private WebViewFragment show(WebViewFragment fragment) {
        // The activity field is reassigned so later findViewById calls reach this fragment's host.
        activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    private String writePng(String name, int width, int height) throws Exception {
        File file = folder.newFile(name);
        // A blank RGB image of the given size is enough, because only its dimensions are checked.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private static String awaitLoad(ShadowWebView web, String prefix) throws InterruptedException {
        // 200 rounds of 25 ms bound the wait at about five seconds before failing.
        for (int i = 0; i < 200; i++) {
            idle();
            String url = web.getLastLoadedUrl();
            if (url != null && url.startsWith(prefix)) {
                return url;
            }
            Thread.sleep(25);
        }
        fail("the page got no result starting with " + prefix);
        // This is never reached, since fail throws, but the method still needs a return.
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dynamic proxy answers every method with Boolean false.
     */
    private static WebResourceRequest subResourceRequest() {
        // only isForMainFrame() is asked, and false keeps WebViewClient from reading the error
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
    }
}
