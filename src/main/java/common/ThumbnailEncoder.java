package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Turns picture files into small base64 JPEG thumbnails for web pages.
 */
public final class ThumbnailEncoder {

    /**
     * The longest side of a thumbnail, in pixels.
     */
    private static final int MAX_SIDE = 200;

    private ThumbnailEncoder() {
    }

    /**
     * {"path", "width", "height" (of the picture), "base64" (the JPEG thumbnail)}, or null when the
     * file is no readable picture.
     */
    public static JSONObject encodeToJson(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(width, height) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, out);
        try {
            return new JSONObject()
                    .put("path", path)
                    .put("width", width)
                    .put("height", height)
                    .put("base64", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A JSON array of {@link #encodeToJson} for each path that is a readable picture.
     */
    public static String encodeToJsonString(String[] paths) {
        JSONArray array = new JSONArray();
        for (String path : paths) {
            JSONObject json = encodeToJson(path);
            if (json != null) {
                array.put(json);
            }
        }
        return array.toString();
    }
}
