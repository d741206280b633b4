/*
 * Robolectric tests of the title bar widgets, built from attribute sets and shown in a live
 * Activity at a fixed height. For SimpleTitleBar they check the background, the replacement of the
 * left slot, switching between title text and title image, the button listeners, and where the
 * bottom line sits. For TitleBar they check that a tap on the centre reaches the centre click
 * listener.
 */
package tv.athena.widget.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltator.cod.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets a freshly created and
     * resumed Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The 100-pixel height is what the bottom-line position check depends on; idling lets layout
     * pass before the test measures views.
     */
    private void show(View bar) {
        activity.setContentView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void simpleTitleBarFromXmlShowsTitleButtonsLineAndBackground() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bg, "@color/common_title_color")
                .addAttribute(R.attr.left, "@layout/layout_simple_title_right")
                .build();
        // The bg and left attributes are read in the constructor.
        SimpleTitleBar bar = new SimpleTitleBar(activity, attrs);
        show(bar);
        int titleColor = activity.getResources().getColor(R.color.common_title_color);
        assertEquals(titleColor, ((ColorDrawable) bar.getBackground()).getColor());
        // The simple left layout replaced the one named in XML, and every slot starts hidden.
        ViewGroup leftSlot = bar.findViewById(R.id.title_left);
        assertEquals(1, leftSlot.getChildCount());
        assertSame(bar.getLeftView(), leftSlot.getChildAt(0));
        for (View slot : new View[] {bar.getLeftView(), bar.getRightView(), bar.getCenterView(), bar.bottomView}) {
            assertEquals(View.GONE, slot.getVisibility());
        }

        // setTitlte shows the centre slot with the text in the title colour; the title image stays
        // hidden until setTitleImage is called, and then the text is hidden instead.
        bar.setTitlte("Home");
        TextView title = bar.getCenterTitleTextView();
        ImageView titleImage = bar.findViewById(R.id.simple_title_center_image);
        assertEquals(View.VISIBLE, bar.getCenterView().getVisibility());
        assertEquals("Home", title.getText().toString());
        assertEquals(titleColor, title.getCurrentTextColor());
        assertEquals(View.GONE, titleImage.getVisibility());
        bar.setTitleImage(android.R.drawable.ic_menu_add);
        assertEquals(View.VISIBLE, titleImage.getVisibility());
        assertEquals(View.GONE, title.getVisibility());
        assertNotNull(titleImage.getDrawable());

        List<String> clicks = new ArrayList<>();
        // Each setter installs both the drawable and the listener, so the clicks arrive in the
        // order they are performed.
        bar.setLeftBtnWithListener(android.R.drawable.ic_menu_revert, v -> clicks.add("left"));
        bar.setRightBtnWithListener(android.R.drawable.ic_menu_share, v -> clicks.add("right"));
        bar.getLeftView().performClick();
        bar.getRightView().performClick();
        assertEquals(List.of("left", "right"), clicks);

        // The bottom line becomes visible inside the title_bottom_line container, 1 pixel tall,
        // and its bottom plus the container's top comes to 100, which is the bar's lower edge.
        bar.setBottomLineVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.bottomView.getVisibility());
        assertEquals(R.id.title_bottom_line, ((View) bar.bottomView.getParent()).getId());
        assertEquals(1, bar.bottomView.getHeight());
        assertEquals(100, bar.bottomView.getBottom() + ((View) bar.bottomView.getParent()).getTop());

        // Without the bg attribute the bar takes the default colour.
        int defaultColor = activity.getResources().getColor(R.color.simple_title_bg_default_color);
        // Built without attributes, the bar falls back to the default background colour.
        assertEquals(defaultColor, ((ColorDrawable) new SimpleTitleBar(activity).getBackground()).getColor());
    }

    @Test
    public void titleBarCentreClickListenerGetsTapsOnTheCentre() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.center, "@layout/layout_simple_title_center")
                .build();
        TitleBar bar = new TitleBar(activity, attrs);
        List<View> clicked = new ArrayList<>();
        bar.setCenterOnClickListener(clicked::add);
        show(bar);
        // The centre layout named in XML is placed inside the title_center container.
        assertSame(bar.findViewById(R.id.title_center), bar.getCenterView().getParent());

        long now = SystemClock.uptimeMillis();
        // The tap lands at the horizontal middle and at y 50, the vertical middle of the 100-pixel
        // bar; a down and an up 50 ms apart make one click, delivered with the
        // title_center_onclick view.
        float x = bar.getWidth() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicked.size());
        assertSame(bar.findViewById(R.id.title_center_onclick), clicked.get(0));

        bar.setCenterOnClickListener(null); // cleared: a tap does nothing
        bar.findViewById(R.id.title_center_onclick).performClick();
        assertEquals(1, clicked.size());
    }
}
