/*
 * Checks two custom views. KeyboardScrollView must scroll a focused field to the top and report a
 * soft-input height, worked out from how far its bottom sits above the usable screen height.
 * StrokeTextView must draw its text exactly once, with a stroke paint built from the strokeColor
 * and strokeWidth attributes, centred horizontally on the baseline.
 */
package com.teltator.cod.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teltator.cod.R;
import com.teltator.cod.basesdk.utils.ScreenInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    @Test
    public void keyboardScrollViewScrollsToFocusedFieldAndReportsSoftInputHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyboardScrollView scrollView = new KeyboardScrollView(activity, null);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[3];
        for (int i = 0; i < 3; i++) {
            fields[i] = new EditText(activity);
            content.addView(fields[i]);
            // A 1000 px spacer after each field makes the content far taller than the screen, so
            // focusing the second field needs a real scroll.
            content.addView(new View(activity), new LinearLayout.LayoutParams(100, 1000));
        }
        scrollView.addView(content);
        List<Integer> heights = new ArrayList<>();
        // Each reported height is appended, and the last entry is the latest value.
        scrollView.setOnSoftInputChangedListener(heights::add);
        activity.setContentView(scrollView);
        shadowOf(Looper.getMainLooper()).idle();
        ScreenInfo screen = ScreenInfo.Companion.getInstance(activity);
        // The expected soft-input height is the screen height minus the status bar minus the
        // view's bottom; shrinking the bottom by 200 raises it by exactly 200, as the later assert
        // shows.
        int free = screen.getScreenHeight() - screen.getStatusBarHeight();
        int fullBottom = scrollView.getBottom();
        assertEquals(free - fullBottom, (int) heights.get(heights.size() - 1));

        fields[1].requestFocus();
        // The scroll to the focused field may be delayed or smooth, so the looper is advanced a
        // full second before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(fields[1].getTop(), scrollView.getScrollY());

        // The soft input takes 200 px off the bottom of the window.
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, fullBottom - 200));
        shadowOf(Looper.getMainLooper()).idle();
        // This confirms that the new layout took effect before the reported height is checked.
        assertEquals(fullBottom - 200, scrollView.getBottom());
        assertEquals(free - fullBottom + 200, (int) heights.get(heights.size() - 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the resize the view scrolls again so the focused field stays at the top.
        assertEquals(fields[1].getTop(), scrollView.getScrollY());
    }

    @Test
    public void strokeTextViewStrokesTextWithColourAndWidthFromAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The width is given in px, so no density conversion is applied and 6f is expected
        // exactly.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.strokeColor, "#FFFF0000")
                .addAttribute(R.attr.strokeWidth, "6px")
                .build();
        StrokeTextView view = new StrokeTextView(activity, attrs);
        view.setText("Stroke");
        view.setTextColor(Color.BLUE);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);

        // style, colour, stroke width, text size and x of each drawText(String) call
        List<Object[]> strokes = new ArrayList<>();
        // A Canvas subclass intercepts drawText(String, float, float, Paint); its asserts run
        // during view.draw and each call stores the paint's state.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                assertEquals("Stroke", text);
                assertEquals((float) view.getBaseline(), y, 0f);
                // The expected x centres the text in the 300 px width; text 100 px wide would
                // start at x = 100.
                assertEquals((300 - paint.measureText(text)) / 2f, x, 0.01f);
                strokes.add(new Object[] {paint.getStyle(), paint.getColor(), paint.getStrokeWidth(), paint.getTextSize()});
            }
        };
        view.draw(canvas);

        // Exactly one call reaches this overload, and it carries the stroke paint.
        assertEquals(1, strokes.size());
        Object[] stroke = strokes.get(0);
        assertEquals(Paint.Style.STROKE, stroke[0]);
        assertEquals(Color.RED, stroke[1]);
        assertEquals(6f, stroke[2]);
        // The stroke uses the same text size as the view's own paint, so the outline matches the
        // text it surrounds.
        assertEquals(view.getPaint().getTextSize(), stroke[3]);
    }
}
