/*
 * Builds a preset title bar on top of TitleBar. Construction swaps in fixed left, center, right
 * and bottom layouts, hides all four, and applies a background color; the public setters then
 * reveal and fill single slots. The left and right slots each hold one image, and its drawable,
 * and optionally a click listener, is set in the same call that makes the slot visible. The center
 * slot holds a text view and an image view that are shown alternately, so setting a text title
 * hides the title image and the reverse. The bottom slot is toggled as a separator line.
 */
package tv.athena.widget.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.athena.widget.ResourceIds;

/**
 * 简单的标题栏
 * <p/>
 */
public class SimpleTitleBar extends TitleBar {

    //标题
    private TextView titleText;
    //标题
    private ImageView titleImage;

    public SimpleTitleBar(Context context) {
        super(context);
        // By this point super has already inflated the base layout and any slot layouts given as
        // XML attributes. initViews must run first because it replaces those slots, and
        // applyBackground then overrides any background that super applied.
        initViews();
        applyBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        applyBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        applyBackground();
    }


    /***
     * 初始化布局资源
     */
    private void initViews() {
        // Each set call detaches the view already in that slot and adds the newly inflated one, so
        // slot layouts given through XML attributes are dropped here.
        setLeftLayout(ResourceIds.layout.layout_simple_title_left);
        setCenterLayout(ResourceIds.layout.layout_simple_title_center);
        setRightLayout(ResourceIds.layout.layout_simple_title_right);
        setBottomLayout(ResourceIds.layout.layout_simple_title_bottom);
        //隐藏默认子布局
        leftView.setVisibility(View.GONE);
        // Every slot starts hidden, and the setters below make a slot visible only when content is
        // supplied for it.
        rightView.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);
        bottomView.setVisibility(View.GONE);
        //标题
        titleText = centerView.findViewById(ResourceIds.id.simple_title_center_text);
        // Both lookups run once against the center layout inflated above, so they keep pointing at
        // it even if setCenterView later installs another view.
        titleImage = centerView.findViewById(ResourceIds.id.simple_title_center_image);
    }

    /**
     * bgResId is resolved as a color resource: a positive id, such as one from the bg attribute or
     * from setBg, goes through getColor, while the -1 default from TitleBar falls back to the
     * default color.
     */
    private void applyBackground() {
        // 设置背景
        if (bgResId > 0) {
            setBackgroundColor(getResources().getColor(bgResId));
        } else {
            setBackgroundColor(getResources().getColor(ResourceIds.color.simple_title_bg_default_color));
        }
    }

    /***
     * 设置背景色
     */
    public void setBg(int colorResId) {
        this.bgResId = colorResId;
        applyBackground();
    }

    public void setBottomLineVisibility(boolean show) {
        if (show) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * The listener is set on the whole left container rather than on the image, so a tap anywhere
     * in the slot fires it.
     */
    public void setLeftBtnWithListener(int drawable,
                                       View.OnClickListener clickListener) {
        leftView.setVisibility(View.VISIBLE);
        ImageView imageView = leftView
                .findViewById(ResourceIds.id.simple_title_left);
        imageView.setImageResource(drawable);
        leftView.setOnClickListener(clickListener);
    }

    /**
     * When show is false the drawable is ignored and the slot is only hidden, and any listener set
     * earlier stays attached.
     */
    public void showLeftBtn(int drawable, boolean show) {
        if (!show) {
            leftView.setVisibility(View.GONE);
        } else {
            leftView.setVisibility(View.VISIBLE);
            ImageView imageView = leftView
                    .findViewById(ResourceIds.id.simple_title_left);

            imageView.setImageResource(drawable);
        }
    }

    public void setLeftBtn(int drawable) {
        leftView.setVisibility(View.VISIBLE);
        ImageView imageView = leftView
                .findViewById(ResourceIds.id.simple_title_left);
        imageView.setImageResource(drawable);
    }

    public void setRightBtnWithListener(int drawable,
                                        View.OnClickListener clickLister) {
        rightView.setVisibility(View.VISIBLE);
        ImageView imageView =
                rightView.findViewById(ResourceIds.id.simple_title_right);
        imageView.setImageResource(drawable);
        rightView.setOnClickListener(clickLister);
    }

    public void setRightBtn(int drawable) {
        rightView.setVisibility(View.VISIBLE);
        ImageView imageView =
                rightView.findViewById(ResourceIds.id.simple_title_right);
        imageView.setImageResource(drawable);
    }

    public void setTitlte(String title) {
        centerView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(
                ResourceIds.color.common_title_color));
        titleText.setText(title);
    }

    public TextView setTitleTextView(String title) {
        centerView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        titleText.setTextColor(getResources().getColor(
                ResourceIds.color.common_title_color));
        titleText.setText(title);
        return titleText;
    }

    /**
     * 17 is passed on as the size, and setTextSize reads it as scaled pixels.
     */
    public void setTitleWithColor(String title, int titleColor) {
        setTitleWithColorAndSize(title, titleColor, 17);
    }

    /**
     * 设置标题颜色和大小
     */
    public void setTitleWithColorAndSize(String title, int titleColor, int titleSize) {
        // titleColor is a resolved color value, not a resource id as setBg expects.
        centerView.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
        titleText.setTextColor(titleColor);
        titleText.setText(title);
        titleText.setTextSize(titleSize);
    }

    public void setTitleImage(int resId) {
        centerView.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.GONE);
        titleImage.setImageResource(resId);
    }

    /**
     * 获取父类中的中间 view.
     */
    public TextView getCenterTitleTextView() {
        return titleText;
    }
}
