/*
 * Robolectric tests of four web helpers: URL normalising and scheme prefixing, bit-flag feature
 * checks, the JS bridge's reply to unknown method names and its silence after release, and
 * encoding image thumbnails to JSON with base64.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebHelpersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void urlHelper() {
        assertEquals("", UrlHelper.INSTANCE.normalize(null));
        assertEquals("example.com/a", UrlHelper.INSTANCE.normalize(" example.com/a\n"));
        assertEquals("https://example.com/a", UrlHelper.INSTANCE.prepareForLoading("example.com/a"));
        assertEquals("https://localhost:8080/a", UrlHelper.INSTANCE.prepareForLoading("localhost:8080/a"));
        assertEquals("http://example.com", UrlHelper.INSTANCE.prepareForLoading("http://example.com"));
        assertEquals("javascript:go()", UrlHelper.INSTANCE.prepareForLoading("javascript:go()"));
    }

    @Test
    public void webViewFeatureFlags() {
        WebViewFeatures features = new WebViewFeatures();
        assertTrue(features.hasFeature(1));
        assertFalse(features.hasFeature(2));
        features.setFeatures(2 | 8);
        assertTrue(features.hasFeature(2 | 8));
        assertFalse(features.hasFeature(1));
        // A mask passes only if every bit in it is set: 8|16 fails because 16 is missing.
        assertFalse(features.hasFeature(8 | 16));
    }

    @Test
    public void bridgeAnswersUnknownNamesWithFailureAndStopsAfterRelease() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        ShadowWebView web = shadowOf(webView);
        int[] progress = {-1};
        JsBridge bridge = new JsBridge(webView, p -> progress[0] = p);
        // An unknown name is answered through evaluateJavascript, and the progress value is passed
        // on to the listener.
        bridge.invoke("missing", "{}", "cb");
        bridge.onProgressChanged(60);
        idle();
        String script = web.getLastEvaluatedJavascript();
        // The script is a fixed 14-character call prefix, a JSON string argument and a closing
        // bracket; wrapping the middle in brackets lets JSONArray unquote that string.
        String answer = new JSONArray("[" + script.substring(14, script.length() - 1) + "]").getString(0);
        assertEquals(2, new JSONObject(answer).getInt("code"));
        assertEquals(60, progress[0]);

        bridge.release();
        bridge.invoke("missing", "{}", "after");
        idle();
        // After release, no new script is evaluated, so the last one seen is still the earlier
        // reply.
        assertEquals(script, web.getLastEvaluatedJavascript());
    }

    @Test
    public void thumbnailEncoderShrinksPictures() throws Exception {
        File picture = folder.newFile("wide.png");
        // A 400x100 image is encoded to a 200x50 thumbnail: both sides are halved and the aspect
        // ratio is kept, while the JSON still reports the original size.
        ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", picture);
        JSONObject json = ThumbnailEncoder.encodeToJson(picture.getPath());
        assertEquals(400, json.getInt("width"));
        assertEquals(100, json.getInt("height"));
        BufferedImage thumbnail = ImageIO.read(new ByteArrayInputStream(Base64.decode(json.getString("base64"), 0)));
        assertEquals(200, thumbnail.getWidth());
        assertEquals(50, thumbnail.getHeight());

        // The null path is skipped, so the array holds only the one real picture.
        JSONArray array = new JSONArray(ThumbnailEncoder.encodeToJsonString(new String[]{null, picture.getPath()}));
        assertEquals(1, array.length());
        assertEquals(picture.getPath(), array.getJSONObject(0).getString("path"));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
