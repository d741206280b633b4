/*
 * Hosts one WebView inside a pull-to-refresh layout and exposes it through the WebViewHost
 * methods. The factory methods store a normalized URL and an optional feature bit mask in the
 * arguments. onCreateView builds the views and refresh handling. onActivityCreated restores saved
 * state, then applies features, the JS bridge, the page client and the chrome client. onResume
 * performs the first load. currentUrl is state shared by loads, page starts and URL overrides:
 * pull-to-refresh reloads it, and onResume compares against it. Picture results from other
 * activities become thumbnail JSON on TaskScheduler, then return to the page as a javascript: URL
 * through the main-thread handler.
 */
package com.teltator.cod.webview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.teltator.cod.basesdk.PreferenceHelper;
import com.teltator.cod.webview.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.klog.api.Logger;
import tv.athena.util.EmptyUtils;
import tv.athena.util.NetworkUtils;

import common.AppEnvironment;
import common.JsHandler;
import common.ProgressListener;
import common.JsHandlerRegistry;
import common.UserAgentConfig;
import common.JsBridge;
import common.WebViewFeatures;
import common.UrlHelper;
import common.TaskScheduler;
import common.ThumbnailEncoder;

/**
 * 一个包含WebView的Fragment
 * <p>
 * 外部提供js bridge 注册服务，相关api请参阅{@link common.JsHandlerRegistry}
 * </p>
 */
public class WebViewFragment extends Fragment implements WebViewHost {

    private static final String TAG = "WebViewFragment";
    /**
     * 这里可以传递需要加载的url
     */
    public static final String LOAD_URL_KEY = "load_url";

    /**
     * webview 含有的feature, 传此key的值可以锁定含有的能力；参考 WebViewFeatures
     */
    public static final String FEATURE_KEY = "web_view_feature";

    /**
     * Preference key read only in debug builds; when it is true, WebView contents debugging is
     * switched on, and that static call affects every WebView in the process.
     */
    private static final String DEBUG_KEY = "web_view_debug";

    /**
     * Saved-state keys for the pull flag and for the URL the WebView reports at save time; both
     * are read back in onActivityCreated.
     */
    private static final String PULL_KEY = "WEB_VIEW_PULL";
    private static final String CURRENT_URL_KEY = "current_url";
    /**
     * Names under which objects are exposed to page JavaScript: the first holds
     * ActivityJsInterface when feature bit 1 is set and is removed in onDestroy, the second holds
     * the JsBridge.
     */
    private static final String JS_INTERFACE_NAME = "YYClient";
    private static final String JS_INTERFACE_V2_NAME = "AndroidJSInterfaceV2";

    /**
     * The second %s is placed inside a single-quoted JS literal and parsed with JSON.parse, so it
     * must be valid JSON containing no single quote; script errors are only logged to the page
     * console.
     */
    private static final String JS_RESULT_PARSED_FORMAT = "javascript:try{window.unifiedResultToWeb('%s',JSON.parse('%s'));}catch(e){if(console)console.log(e)}";
    /**
     * Builds the result as a JSON string literal that the page receives unparsed; for example type
     * 0, code 2, empty message and data [] produce '{"code":2,"message":"","data":[]}'.
     */
    private static final String JS_RESULT_FORMAT = "javascript:try{window.unifiedResultToWeb('%s','{\"code\":%s,\"message\":\"%s\",\"data\":%s}');}catch(e){if(console)console.log(e)}";

    private SmartRefreshLayout refreshLayout;
    private WebView webView;
    private Bundle arguments;
    private String currentUrl;

    /**
     * Read when the views are built and when state is restored; changing it through setPullEnabled
     * after onCreateView does not touch the layout.
     */
    private boolean pullEnabled = true;

    /**
     * Each is created lazily once and reused if the client is attached again; a listener supplied
     * through setDownloadListener is used instead of the default built in initDownloadListener.
     */
    private WebViewClient webViewClient;
    private WebChromeClient chromeClient;
    private DownloadListener downloadListener;

    /**
     * Optional; every callback checks it for null before calling it.
     */
    private PageListener pageListener;
    /**
     * Handed to JsBridge at construction, so a listener set after onActivityCreated reaches only
     * the chrome client's progress callback, which reads this field on each call.
     */
    private ProgressListener progressListener;
    private JsBridge jsBridge;

    private View errorLayout;
    private View rootView;
    private View reloadButton;

    /**
     * Main-looper handler used to move results from TaskScheduler work back to the UI thread
     * before the WebView is touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holds the bit mask checked in applyWebViewFeatures; it keeps its default state unless a
     * non-zero flag arrives in the arguments.
     */
    private final WebViewFeatures webViewFeatures = new WebViewFeatures();
    /**
     * Receives the file picked for request code 2001; it is given null when the pick was cancelled
     * or returned no data.
     */
    private ValueCallback<Uri> fileChooserCallback;

    /**
     * Normalizes the URL through UrlHelper and stores no feature flag, so onCreateView reads 0 and
     * keeps the default WebViewFeatures.
     */
    public static WebViewFragment newInstance(String loadUrl) {

        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(LOAD_URL_KEY, UrlHelper.INSTANCE.normalize(loadUrl));
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Stores the mask taken from features; a mask of 0 is treated the same as no flag at all.
     */
    public static WebViewFragment newInstanceWithFeatures(String url, WebViewFeatures features) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_URL_KEY, UrlHelper.INSTANCE.normalize(url));
        args.putInt(FEATURE_KEY, features.getFeatures());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstanceWithFeatures but takes the raw mask; for example 1 | 2 = 3 exposes the
     * activity interface with JavaScript on and uses default caching, as applyWebViewFeatures
     * shows.
     */
    public static WebViewFragment newInstanceWithFeatureFlag(String url, int featureFlag) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(LOAD_URL_KEY, UrlHelper.INSTANCE.normalize(url));
        args.putInt(FEATURE_KEY, featureFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for onCreateView and onResume, which read it without a null check, so the
        // fragment expects arguments set by one of the factory methods.
        arguments = getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_web, container, false);
        // A view rebuilt after onDestroyView would otherwise leave the previous WebView alive, so
        // it is destroyed before the field is replaced.
        if (webView != null) {
            webView.destroy();
        }
        webView = view.findViewById(R.id.webview);
        errorLayout = view.findViewById(R.id.error_layout);
        reloadButton = view.findViewById(R.id.btn_reload);
        // Retries only when a network is present; otherwise a toast is shown and the error layout
        // stays visible.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isNetworkAvailable(view.getContext())) {
                    webView.reload();
                } else {
                    Toast.makeText(view.getContext(), getString(R.string.web_error_reload_toast), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both settings are set again in applyWebViewFeatures, where JavaScript is turned off when
        // feature bit 1 is absent, so the final JavaScript state comes from the mask.
        WebSettings webSettings = webView.getSettings();
        //允许使用execute javascript
        webSettings.setJavaScriptEnabled(true);
        //打开dom存储
        webSettings.setDomStorageEnabled(true);
        // Debugging needs both a debug build and the stored preference.
        if (AppEnvironment.getInstance().isDebug()) {
            Boolean debugEnabled = PreferenceHelper.INSTANCE.getPreferences().getBoolean(DEBUG_KEY, false);
            if (debugEnabled)
                WebView.setWebContentsDebuggingEnabled(true);
        }
        // getInt returns 0 when the key is missing, which leaves the default features in place.
        int featureFlag = arguments.getInt(FEATURE_KEY);
        if (featureFlag != 0) {
            webViewFeatures.setFeatures(featureFlag);
        }
        refreshLayout = view.findViewById(R.id.smart_refresh_layout);
        // Here the field holds its default or a value set through setPullEnabled before the view
        // was built; a saved false is applied later in onActivityCreated.
        if (!pullEnabled) {
            refreshLayout.setEnableRefresh(false);
        }
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Without a network the spinner is closed after 500 ms instead of loading, so the
                // gesture still visibly ends.
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    new Handler().postDelayed(() -> stopRefreshing(), 500);
                    return;
                }
                // The download listener is removed before reloading and attached again by
                // initDownloadListener once the page finishes.
                if (webView != null) {
                    webView.setDownloadListener(null);
                }
                // Reloads currentUrl; loadUrlInternal turns an unchanged URL into reload().
                loadUrl(getCurrentUrl());
            }

            // A delay of 0 closes the refresh header at once.
            private void stopRefreshing() {
                refreshLayout.finishRefresh(0);
            }
        });
        rootView = view;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the URL and the pull flag written by onSaveInstanceState; the restored pull
        // flag must be applied here because onCreateView already ran with the default.
        if (savedInstanceState != null) {
            String oldUrl = savedInstanceState.getString(CURRENT_URL_KEY);
            currentUrl = UrlHelper.INSTANCE.normalize(oldUrl);
            pullEnabled = savedInstanceState.getBoolean(PULL_KEY, true);
            if (!pullEnabled) {
                refreshLayout.setEnableRefresh(false);
            }
        }
        // Features, including the JavaScript switch and the first interface, are applied before
        // the bridge is added, and both clients are attached before onResume starts the first
        // load.
        applyWebViewFeatures();
        initJsBridge();
        initWebViewClient();
        initChromeClient();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
        String currUrl;
        // Falls back to the argument URL only while currentUrl is null; when currentUrl is set,
        // currUrl equals it and the method returns. A load therefore happens only while currentUrl
        // is still null, as on the first resume of a new fragment.
        if (getCurrentUrl() != null) {
            currUrl = getCurrentUrl();
        } else {
            currUrl = arguments.getString(LOAD_URL_KEY);
        }
        if (currUrl.equals(currentUrl)) {
            return;
        }
        loadUrl(currUrl);
    }

    @Override
    public void onPause() {
        if (webView == null)
            return;
        super.onPause();
        // WebView.onPause exists from API 11; on older versions only the fragment itself is
        // paused.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            webView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(CURRENT_URL_KEY, webView.getUrl());
        outState.putBoolean(PULL_KEY, pullEnabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // These two codes return early, so they never reach the picture or custom handlers below.
        if (requestCode == 7100) {
            loadUrl(currentUrl);
            return;
        }

        // Calls the page's reshPart function. API 18 and below use a javascript: URL because
        // evaluateJavascript arrived in API 19, and a failed evaluate falls back to the same URL.
        if (requestCode == 7200) {
            if (webView != null) {
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    webView.loadUrl("javascript:reshPart()");
                } else {
                    try {
                        webView.evaluateJavascript("javascript:reshPart()", null);
                    } catch (Exception e) {
                        Logger.error(TAG, "", e);
                        webView.loadUrl("javascript:reshPart()");
                    }
                }
            }
            return;
        }

        // Code 2001 delivers the picked URI or null. It does not return, so it then goes to
        // handleCustomActivityResult, where no case matches 2001 and nothing is sent to the page.
        if (requestCode == 2001) {
            Uri filePath = null;
            if (data != null && resultCode == Activity.RESULT_OK) {
                filePath = data.getData();
            }
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(filePath);
            }
        }

        // Codes 6101 to 6899, bounds excluded, take the picture path. Every other code goes to the
        // custom path, which ignores anything but a successful result with data.
        if (requestCode > 6100 && requestCode < 6900) {
            // pictureTaker 已经clip好的缩略图
            handlePictureTakerResult(requestCode, resultCode, data);
        } else {
            handleCustomActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the retained root view from any parent that still holds it; the WebView itself
        // lives until onDestroy or the next onCreateView.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) rootView.getParent();
            viewGroup.removeView(rootView);
        }

    }

    @Override
    public void onDestroy() {
        // Tear-down order: listeners first, then the WebView leaves its parent, then the bridge is
        // released and the WebView destroyed. A failure there is only logged so super.onDestroy
        // still runs, and the nulled field makes later calls return early.
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(null);
        }
        if (webView != null) {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            }
            webView.setDownloadListener(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            try {
                jsBridge.release();
                webView.destroy();
            } catch (Throwable throwable) {
                Logger.warn(TAG, "webview destroy error!!!", throwable);
            }
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Only stores the flag, which takes effect at the next onCreateView or state restore;
     * setRefreshEnabled changes the layout immediately.
     */
    @Override
    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }

    @Override
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Does nothing before onCreateView or after onDestroy. It rejects an empty URL with a toast,
     * lets UrlHelper prepare the rest, then leaves loadUrlInternal to choose between reload and
     * load.
     */
    @Override
    public void loadUrl(String url) {
        if (webView == null) {
            return;
        }
        if (EmptyUtils.isEmpty(url)) {
            Toast.makeText(getActivity(), "网址不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        url = UrlHelper.INSTANCE.prepareForLoading(url);

        loadUrlInternal(url);
    }

    /**
     * If evaluateJavascript throws, the expression goes to loadUrl instead, which returns no
     * value, so callback receives nothing on that path.
     */
    @Override
    public void evaluateJs(String expression, ValueCallback<String> callback) {
        if (webView == null) {
            return;
        }
        try {
            webView.evaluateJavascript(expression, callback);
        } catch (Exception e) {
            Logger.error(TAG, "", e);
            // evaluateJavascript 抛出异常时改用loadUrl
            Logger.info(TAG, "switch to call loadUrl");
            webView.loadUrl(expression);
        }
    }

    /**
     * Does nothing before initJsBridge runs in onActivityCreated.
     */
    @Override
    public void registerJsHandler(JsHandler jsHandler) {
        if (jsBridge != null) {
            jsBridge.registerHandler(jsHandler);
        }
    }

    /**
     * Exposes the object to page JavaScript under name; the WebView makes it visible from the next
     * page load.
     */
    @Override
    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object jsHandler, String name) {
        if (webView == null) {
            return;
        }
        webView.addJavascriptInterface(jsHandler, name);
    }

    /**
     * Changes the layout immediately but leaves pullEnabled as it was, so saved state keeps the
     * earlier flag.
     */
    @Override
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableRefresh(enabled);
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * 初始化jsBridge
     */
    private void initJsBridge() {
        if (webView == null) {
            return;
        }
        jsBridge = new JsBridge(webView, progressListener);
        // 待注册的handlers
        Map<String, JsHandler> handlers = JsHandlerRegistry.INSTANCE.getHandlers();
        if (handlers != null && handlers.size() > 0) {
            for (Map.Entry<String, JsHandler> entry : handlers.entrySet()) {
                jsBridge.registerHandler(entry.getValue());
            }
        }
        webView.addJavascriptInterface(jsBridge, JS_INTERFACE_V2_NAME);
    }

    /**
     * Both callbacks read the listener fields when they fire, so listeners set after this call
     * still receive titles and progress.
     */
    protected void initChromeClient() {
        if (webView == null) {
            return;
        }
        if (chromeClient == null) {
            chromeClient = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if (pageListener != null) {
                        pageListener.onTitleReceived(view, title);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    if (progressListener != null)
                        progressListener.onProgressChanged(newProgress);
                }
            };
        }
        webView.setWebChromeClient(chromeClient);
    }

    protected void initWebViewClient() {
        if (webView == null) {
            return;
        }
        if (webViewClient == null) {
            webViewClient = new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Logger.warn(TAG, "onReceivedSslError error=" + error);
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (pageListener != null) {
                        pageListener.onTitleReceived(view, view.getTitle());
                        pageListener.onPageFinished(view, url);
                    }
                    webView.getSettings().setBlockNetworkImage(false);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(true);
                    }
                    initDownloadListener();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean result = false;
                    if (pageListener != null) {
                        result = pageListener.shouldOverrideUrlLoading(view, url);
                    }
                    if (result) {
                        return true;
                    }
                    if (!EmptyUtils.isEmpty(url) && url.startsWith("http")) {
                        currentUrl = url;
                    }

                    if (view != null && !EmptyUtils.isEmpty(url) && view.getHitTestResult() == null && (url.startsWith("http://") || url.startsWith("https://"))) {
                        view.loadUrl(url);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (pageListener != null) {
                        pageListener.onPageStarted(view, url, favicon);
                    }
                    super.onPageStarted(view, url, favicon);

                    // 检测到url是file://的情况下将不进行替换
                    if (url != null && !url.contains("file://"))
                        currentUrl = url;
                    errorLayout.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return super.shouldOverrideKeyEvent(view, event);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (!NetworkUtils.isNetworkAvailable(view.getContext())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    }
                }
            };
        }
        webView.setWebViewClient(webViewClient);
    }

    /**
     * A listener set through setDownloadListener is used as it is. Otherwise the default hands
     * each download URL to an ACTION_VIEW intent, started only while the fragment is attached and
     * some activity resolves it.
     */
    protected void initDownloadListener() {
        if (webView == null) {
            return;
        }
        if (downloadListener == null) {
            downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    Logger.info(TAG, "url=" + url);
                    Logger.info(TAG, "userAgent=" + userAgent);
                    Logger.info(TAG, "contentDisposition=" + contentDisposition);
                    Logger.info(TAG, "mimetype=" + mimetype);
                    Logger.info(TAG, "contentLength=" + contentLength);

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (getActivity() != null) {
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Logger.info(TAG, "can not found activity by this intent:" + intent);
                            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };
        }
        webView.setDownloadListener(downloadListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void applyWebViewFeatures() {
        if (webView == null) {
            Logger.warn(TAG, "warnning: fail apply webview feature, target webview is null.");
            return;
        }
        if (webViewFeatures.hasFeature(16)) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            if (webView.getBackground() != null) {
                webView.getBackground().setAlpha(0);
            }
        }
        // A failure while adding the interface or switching JavaScript is logged, and the
        // remaining settings still apply.
        try {
            if (webViewFeatures.hasFeature(1)) {
                webView.addJavascriptInterface(new ActivityJsInterface(getActivity()), JS_INTERFACE_NAME);
                webView.getSettings().setJavaScriptEnabled(true);
            } else {
                webView.getSettings().setJavaScriptEnabled(false);
            }
        } catch (Throwable e) {
            Logger.info(TAG, "", e);
        }
        if (webViewFeatures.hasFeature(2)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
            }
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        if (webViewFeatures.hasFeature(4)) {
            webView.clearFormData();
        }
        if (webViewFeatures.hasFeature(8)) {
            webView.clearHistory();
        }
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed content is blocked from API 21, where the setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The suffix is appended after a space to the default agent; with an empty suffix the
        // agent is left unchanged.
        if (!EmptyUtils.isEmpty(UserAgentConfig.INSTANCE.getUserAgentSuffix())) {
            String ua = webView.getSettings().getUserAgentString() + " " + UserAgentConfig.INSTANCE.getUserAgentSuffix();
            webView.getSettings().setUserAgentString(ua);
        }
    }

    /**
     * Records the URL and blocks network images until onPageFinished. If the WebView already shows
     * this URL, or the same URL with "#/" appended, it reloads instead; for example, URL u with
     * the WebView at u#/ gives reload().
     */
    private void loadUrlInternal(String url) {
        if (webView == null) {
            return;
        }
        currentUrl = url;
        webView.getSettings().setBlockNetworkImage(true);
        final boolean isSameUrl = webView.getUrl() != null && (currentUrl.equals(webView.getUrl()) || webView.getUrl().equals(currentUrl + "#/"));
        if (isSameUrl) {
            webView.reload();
        } else {
            webView.loadUrl(url);
        }
    }

    private String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Lets page JavaScript finish the activity that was current when features were applied; it is
     * exposed only when feature bit 1 is set.
     */
    class ActivityJsInterface {

        Activity activity;

        ActivityJsInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void finishActivity() {
            activity.finish();
        }
    }

    /**
     * A cancelled result or missing data is reported at once as type 0, code 2 with an empty
     * array. Otherwise the code selects paths and type: 6101 and 6103 read an array, while 6102
     * wraps one string into a single element.
     */
    private void handlePictureTakerResult(final int requestCode, int resultCode, Intent data) {
        if (webView == null) {
            return;
        }
        int requestType;
        final String[] contentArray;

        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            // 调用js回调，cancel
            String retJson = String.format(JS_RESULT_FORMAT, 0, 2, "", "[]");
            Logger.info(TAG, "[handlePictureTaker].[cancel]");
            webView.loadUrl(retJson);
            return;
        }

        switch (requestCode) {
            case 6101:
                contentArray = data.getStringArrayExtra("portrait_clip_key");
                requestType = 1;
                break;
            case 6102:
                contentArray = new String[]{data.getStringExtra("portrait_clip_key")};
                requestType = 2;
                break;
            case 6103:
                contentArray = data.getStringArrayExtra("portrait_clip_key");
                requestType = 3;
                break;
            default:
                contentArray = new String[0];
                requestType = 0;
                break;
        }

        // An unlisted code in the picture range yields an empty array, which postPictureResult
        // reports as type 0 and code 2.
        TaskScheduler.getInstance().schedule(() -> postPictureResult(contentArray, requestType), 0);
    }

    /**
     * Runs on the TaskScheduler thread, where the encoding happens; only the finished string is
     * posted to the main thread, where the WebView may be used.
     */
    private void postPictureResult(String[] clippedPaths, int requestType) {
        String resultDataStr;
        int code;
        if (EmptyUtils.isNullOrEmpty(clippedPaths)) {
            // 调用js回调，fail
            code = 2; // 1:success 2:fail
            resultDataStr = "[]";
        } else {
            // 调用js回调，success
            resultDataStr = ThumbnailEncoder.encodeToJsonString(clippedPaths);
            code = 1; // 1:success 2:fail
        }
        if (handler != null) {
            handler.post(() -> reportPictureResult(requestType, code, resultDataStr));
        }
    }

    /**
     * Checks webView again because the fragment may have been destroyed while encoding ran.
     */
    private void reportPictureResult(int requestType, int code, String resultDataStr) {
        if (webView != null) {
            String retJson = String.format(JS_RESULT_FORMAT, requestType, code, "", resultDataStr);
            Logger.info(TAG, "[handlePictureTaker].type=" + requestType + ",len=" + retJson.length());
            webView.loadUrl(retJson);
        }
    }

    /**
     * Only a successful result with data is processed; on this path a cancelled result sends
     * nothing to the page.
     */
    private void handleCustomActivityResult(final int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            TaskScheduler.getInstance().schedule(() -> handleThumbnailResult(requestCode, data), 0);
        }
    }

    /**
     * Codes 2010 and 2011 read array extras (types 3 and 2), while 3010 and 3011 wrap a single
     * string (types 4 and 5). Any other code leaves the JSON null and the type 0, which
     * returnBase64ToWeb drops.
     */
    private void handleThumbnailResult(int requestCode, Intent data) {
        final String base64JsonArr;
        int requestType = 0;
        //base64 thumbnail to web
        switch (requestCode) {
            case 2010:
                requestType = 3;
                final String[] picPaths = data.getStringArrayExtra("portrait_clip_key");
                base64JsonArr = buildThumbnailJson(picPaths);
                break;
            case 2011:
                requestType = 2;
                final String[] filePaths = data.getStringArrayExtra("portrait_clip_key");
                base64JsonArr = buildThumbnailJson(filePaths);
                break;
            case 3010:
                requestType = 4;
                final String[] takePhoto = new String[1];
                takePhoto[0] = data.getStringExtra("portrait_clip_key");
                base64JsonArr = buildThumbnailJson(takePhoto);
                break;
            case 3011:
                requestType = 5;
                final String[] filePath = new String[1];
                filePath[0] = data.getStringExtra("portrait_clip_key");
                base64JsonArr = buildThumbnailJson(filePath);
                break;
            default:
                base64JsonArr = null;
                break;
        }

        if (handler != null) {
            final int finalType = requestType;
            handler.post(() -> returnBase64ToWeb(base64JsonArr, finalType));
        }
    }

    /**
     * Uses the parsed format, so the page receives the JSON array itself rather than a code and
     * message wrapper.
     */
    private void returnBase64ToWeb(String base64ImgJsonArr, int requestType) {
        if (EmptyUtils.isEmpty(base64ImgJsonArr)) {
            return;
        }

        // 调用js相应函数，返回thumbnailBase64图片列表
        if (webView != null && requestType != 0) {
            String retJson = String.format(JS_RESULT_PARSED_FORMAT, requestType, base64ImgJsonArr);
            Logger.info(TAG, "" + requestType + ",len=" + retJson.length());
            webView.loadUrl(retJson);
        }
    }

    /**
     * Encodes each path with ThumbnailEncoder, skipping any it cannot encode. Returns null when
     * the input is null or empty or when no path is encoded; for example, three paths with one
     * failure give a two-element array.
     */
    private String buildThumbnailJson(String[] picPaths) {
        if (picPaths != null && picPaths.length > 0) {
            JSONArray jsonSizesArr = new JSONArray();
            for (int i = 0; i < picPaths.length; i++) {
                JSONObject imgJsonObj = ThumbnailEncoder.encodeToJson(picPaths[i]);
                if (imgJsonObj != null) {
                    jsonSizesArr.put(imgJsonObj);
                }
            }

            if (jsonSizesArr.length() > 0) {
                String base64ImgJsonArr = jsonSizesArr.toString();
                Logger.info("handleThumbnailRetToWeb", "[ReturnBase64ImgToWeb].imgSizes=" + jsonSizesArr.length());
                return base64ImgJsonArr;
            }
        }
        return null;
    }
}
