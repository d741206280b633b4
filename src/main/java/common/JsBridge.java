package common;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The object a page calls as a JavaScript interface: it runs the registered {@link JsHandler} of that
 * name and answers through the page's callback function.
 */
public class JsBridge {

    private final Map<String, JsHandler> handlers = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebView webView;
    private ProgressListener progressListener;

    public JsBridge(WebView webView, ProgressListener progressListener) {
        this.webView = webView;
        this.progressListener = progressListener;
    }

    public void registerHandler(JsHandler handler) {
        handlers.put(handler.getName(), handler);
    }

    /**
     * Runs the handler called name with params; the answer, or a {"code":2,...} failure when no handler
     * has that name, goes to window[callback] as a string. An empty callback asks for no answer.
     */
    @JavascriptInterface
    public void invoke(String name, String params, String callback) {
        JsHandler handler = name == null ? null : handlers.get(name);
        String result = handler != null ? handler.handle(params) : failure("no handler named " + name);
        if (callback == null || callback.isEmpty()) {
            return;
        }
        String script = "javascript:" + callback + "(" + JSONObject.quote(result) + ")";
        mainHandler.post(() -> {
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The page reports its own loading progress, 0 to 100.
     */
    @JavascriptInterface
    public void onProgressChanged(int progress) {
        mainHandler.post(() -> {
            if (progressListener != null) {
                progressListener.onProgressChanged(progress);
            }
        });
    }

    /**
     * Drops the handlers, the listener and the WebView; later calls answer nothing.
     */
    public void release() {
        handlers.clear();
        mainHandler.removeCallbacksAndMessages(null);
        progressListener = null;
        webView = null;
    }

    private static String failure(String message) {
        try {
            return new JSONObject().put("code", 2).put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
