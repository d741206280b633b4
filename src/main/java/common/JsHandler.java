package common;

/**
 * A native call that web pages reach by name through {@link JsBridge}.
 */
public interface JsHandler {

    /**
     * The name the page calls this handler by.
     */
    String getName();

    /**
     * Runs the call with the page's parameters and returns the answer handed back to the page.
     * It runs on the WebView's JavaScript thread.
     */
    String handle(String params);
}
