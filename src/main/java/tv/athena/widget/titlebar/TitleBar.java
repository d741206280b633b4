/*
 * Provides a RelativeLayout title bar with four replaceable slots (left, center, right and a
 * bottom line) plus a clickable overlay for the center area. Construction inflates a base layout
 * into the bar and reads styled attributes for a background and for one layout resource per slot.
 * Each slot can be filled from a layout id, which is inflated and handed on, or from a ready view.
 * The view setter detaches the previous occupant, then adds the new view to the container with the
 * matching id in the base layout. Subclasses reach the installed views through the protected
 * fields.
 */
package tv.athena.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tv.athena.klog.api.KLog;
import tv.athena.widget.ResourceIds;

public class TitleBar extends RelativeLayout {
    private static final String TAG = "TitleBar";
    /**
     * These hold the last ids passed to the set*Layout methods. They are not updated when a view
     * is installed through a set*View method, so one may read -1 while a view is showing.
     */
    private int leftLayout;
    private int rightLayout;
    private int centerLayout;
    private int bottomLayout;

    //背景颜色
    protected int bgResId;

    protected View leftView;
    protected View rightView;
    protected View centerView;
    /***
     * 此view为实现中间区域可以点击
     */
    protected View centerClickView;
    protected View bottomView;

    /**
     * The inflater is created in initAttrs before any slot is filled, because every set*Layout
     * call inflates with it.
     */
    private LayoutInflater inflater;
    private Context context;

    public TitleBar(Context context) {
        super(context);
        initAttrs(context, null, 0);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor, the one used for XML inflation, catches failures from initAttrs
        // and logs them instead of throwing.
        try {
            initAttrs(context, attrs, 0);
        } catch (Throwable e) {
            KLog.error(TAG, "zy TitleBar error == ", e);
        }
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        // The inflater and the base layout are set up first because every slot setter inflates
        // with the inflater and looks up its container by id inside the base layout; without them
        // those lookups would return null.
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        //可点击，用来实现整个中间区域点击
        centerClickView = inflater.inflate(ResourceIds.layout.layout_title_bar_base, this, true)
                .findViewById(ResourceIds.id.title_center_onclick);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.styleable.title_bar_style,
                defStyleAttr, 0);
        // -1 marks an absent attribute, and only positive ids count as set, both here and in the
        // slot setters.
        bgResId = typedArray.getResourceId(ResourceIds.styleable.title_bar_style_bg, -1);

        //可以动态设置布局资源id
        int layoutLeft = typedArray.getResourceId(ResourceIds.styleable.title_bar_style_left, -1);
        int layoutRight = typedArray.getResourceId(ResourceIds.styleable.title_bar_style_right, -1);
        int layoutCenter = typedArray.getResourceId(ResourceIds.styleable.title_bar_style_center, -1);
        int layoutBottom = typedArray.getResourceId(ResourceIds.styleable.title_bar_style_bottom, -1);

        // A -1 id leaves its slot empty, since each setter inflates only when the id is above
        // zero.
        setLeftLayout(layoutLeft);
        setRightLayout(layoutRight);
        setCenterLayout(layoutCenter);
        setBottomLayout(layoutBottom);

        if (bgResId > 0) {
            setBackgroundResource(bgResId);
        }
        // Recycling hands the array back for reuse, so it must not be read after this.
        typedArray.recycle();
    }

    /**
     * 获取底部Layout.
     */
    public int getBottomLayout() {
        return bottomLayout;
    }

    /**
     * 设置底部的Layout.
     */
    public void setBottomLayout(int bottomLayoutResId) {
        this.bottomLayout = bottomLayoutResId;
        // Inflating with a null parent means the root layout params in the XML are not applied;
        // setBottomView supplies its own params when it adds the view.
        if (bottomLayout > 0)
            setBottomView(inflater.inflate(this.bottomLayout, null, false));
    }

    /**
     * 设置底部的View.
     */
    public void setBottomView(View bottomView) {
        // A null view is ignored, and the current bottom view stays in place.
        if (null == bottomView) {
            return;
        }

        // The replaced view is removed from whatever parent holds it, so it does not stay on
        // screen beside the new one.
        if (null != this.bottomView) {
            ViewGroup oldParent = (ViewGroup) this.bottomView.getParent();
            if (oldParent != null) {
                oldParent.removeView(this.bottomView);
            }
        }

        this.bottomView = bottomView;
        // Width wraps the content and height is fixed at 1 pixel, which draws a thin line.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 1);
        ViewGroup parentLayout = findViewById(ResourceIds.id.title_bottom_line);
        parentLayout.addView(this.bottomView, layoutParams);
    }

    /**
     * 获取左边的Layout.
     */
    public int getLeftLayout() {
        // Returns the stored id, which may be -1 when no attribute was given or the view was set
        // directly.
        return leftLayout;
    }

    /**
     * 设置左边的Layout.
     */
    public void setLeftLayout(int leftLayoutResId) {
        this.leftLayout = leftLayoutResId;
        if (this.leftLayout > 0)
            setLeftView(inflater.inflate(this.leftLayout, null));
    }

    /**
     * 获取左边View.
     */
    public View getLeftView() {
        return leftView;
    }

    /**
     * 设置左边的View.
     */
    public void setLeftView(View leftView) {
        if (null == leftView) {
            return;
        }

        if (null != this.leftView) {
            ViewGroup oldParent = (ViewGroup) this.leftView.getParent();
            if (oldParent != null) {
                oldParent.removeView(this.leftView);
            }
        }

        this.leftView = leftView;
        // The left, right and center slots all use wrap-content params with a vertical-centering
        // rule.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        ViewGroup parentLayout = findViewById(ResourceIds.id.title_left);
        parentLayout.addView(this.leftView, layoutParams);
    }

    /**
     * 获取右边的Layout.
     */
    public int getRightLayout() {
        return rightLayout;
    }

    /**
     * 设置右边的Layout.
     */
    public void setRightLayout(int rightLayoutResId) {
        this.rightLayout = rightLayoutResId;
        if (this.rightLayout > 0)
            setRightView(inflater.inflate(this.rightLayout, null));
    }

    /**
     * 获取右边的View.
     */
    public View getRightView() {
        return rightView;
    }

    /**
     * 设置右边的View.
     */
    public void setRightView(View rightView) {
        if (rightView == null) {
            return;
        }

        if (null != this.rightView) {
            ViewGroup oldParent = (ViewGroup) this.rightView.getParent();
            if (oldParent != null) {
                oldParent.removeView(this.rightView);
            }
        }

        this.rightView = rightView;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        ViewGroup parentLayout = findViewById(ResourceIds.id.title_right);
        parentLayout.addView(this.rightView, layoutParams);
    }

    /**
     * 获取中间的Layout.
     */
    public int getCenterLayout() {
        return centerLayout;
    }

    /**
     * 设置中间的Layout.
     */
    public void setCenterLayout(int centerLayout) {
        this.centerLayout = centerLayout;
        if (this.centerLayout > 0)
            setCenterView(inflater.inflate(this.centerLayout, null));
    }

    /**
     * 获取中间的View.
     */
    public View getCenterView() {
        return centerView;
    }

    /**
     * 设置中间的View.
     */
    public void setCenterView(View centerView) {
        if (null == centerView) {
            return;
        }

        if (null != this.centerView) {
            ViewGroup oldParent = (ViewGroup) this.centerView.getParent();
            if (oldParent != null) {
                oldParent.removeView(this.centerView);
            }
        }

        this.centerView = centerView;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_VERTICAL);
        ViewGroup parentLayout = findViewById(ResourceIds.id.title_center);
        parentLayout.addView(this.centerView, layoutParams);
    }

    /**
     * 整个中间部分的点击事件
     */
    public void setCenterOnClickListener(final View.OnClickListener listener) {
        // centerClickView is null when the base layout lacks that id, and in that case this call
        // does nothing.
        if (centerClickView != null) {
            // The wrapper means a null listener may be passed: setOnClickListener still makes the
            // overlay clickable, but a tap does nothing.
            centerClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(v);
                }
            });
        }
    }
}
