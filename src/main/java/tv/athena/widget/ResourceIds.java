/*
 * Re-exports the app's generated R values under nested classes named like R's own (layout, id,
 * color, styleable), so the title bar code can write ResourceIds.layout.x where it would write
 * R.layout.x. Each constant copies the matching R field.
 */
package tv.athena.widget;

import com.teltator.cod.R;

/**
 * The resources that TitleBar and SimpleTitleBar use, under the names they use, mapped to the app's R.
 */
public final class ResourceIds {

    /**
     * The base frame plus the four simple-title parts: left, center, right and bottom.
     */
    public static final class layout {
        public static final int layout_title_bar_base = R.layout.layout_title_bar_base;
        public static final int layout_simple_title_left = R.layout.layout_simple_title_left;
        public static final int layout_simple_title_center = R.layout.layout_simple_title_center;
        public static final int layout_simple_title_right = R.layout.layout_simple_title_right;
        public static final int layout_simple_title_bottom = R.layout.layout_simple_title_bottom;
    }

    /**
     * Ids of the views inside those layouts, as the title bar code looks them up with
     * findViewById.
     */
    public static final class id {
        public static final int title_center_onclick = R.id.title_center_onclick;
        public static final int title_left = R.id.title_left;
        public static final int title_right = R.id.title_right;
        public static final int title_center = R.id.title_center;
        public static final int title_bottom_line = R.id.title_bottom_line;
        public static final int simple_title_left = R.id.simple_title_left;
        public static final int simple_title_center_text = R.id.simple_title_center_text;
        public static final int simple_title_center_image = R.id.simple_title_center_image;
        public static final int simple_title_right = R.id.simple_title_right;
    }

    /**
     * Colors given as resource ids, to be resolved through a Context or Resources before use.
     */
    public static final class color {
        public static final int simple_title_bg_default_color = R.color.simple_title_bg_default_color;
        public static final int common_title_color = R.color.common_title_color;
    }

    /**
     * title_bar_style is the attribute array passed to obtainStyledAttributes. Each int after it
     * is an index into that array, not a resource id, so it must be read from the TypedArray that
     * array produced.
     */
    public static final class styleable {
        public static final int[] title_bar_style = R.styleable.title_bar_style;
        public static final int title_bar_style_bg = R.styleable.title_bar_style_bg;
        public static final int title_bar_style_left = R.styleable.title_bar_style_left;
        public static final int title_bar_style_right = R.styleable.title_bar_style_right;
        public static final int title_bar_style_center = R.styleable.title_bar_style_center;
        public static final int title_bar_style_bottom = R.styleable.title_bar_style_bottom;
    }
}
