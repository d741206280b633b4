/*
 * A TextView that draws its text a second time as an outline in the stroke color, behind the
 * normal fill. The outline paint is created once and then re-synced with the view's own paint on
 * every draw, so size, typeface, flags and alpha stay matched.
 */
package com.teltator.cod.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltator.cod.R;
import com.teltator.cod.ViewIds;

public class StrokeTextView extends TextView {

    private int strokeColor = 0;
    /**
     * If the attribute is absent, the stroke width stays 2 px and the stroke color stays 0.
     */
    private int strokeWidth = 2;
    private TextPaint strokePaint;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, ViewIds.Styleables.StrokeTextView);
        // index 0: stroke color, index 1: stroke width
        strokeColor = array.getColor(R.styleable.StrokeTextView_strokeColor, strokeColor);
        strokeWidth = array.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, strokeWidth);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokePaint == null) {
            strokePaint = new TextPaint();
        }
        TextPaint textPaint = getPaint();
        strokePaint.setTextSize(textPaint.getTextSize());
        strokePaint.setTypeface(textPaint.getTypeface());
        strokePaint.setFlags(textPaint.getFlags());

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        // setAlpha replaces only the alpha of the stroke color. With the default color 0 and
        // opaque text, the outline is therefore drawn opaque black.
        strokePaint.setAlpha(textPaint.getAlpha());
        strokePaint.setStrokeWidth(strokeWidth);

        String text = getText().toString();
        // The outline is centered horizontally on the whole view width, ignoring gravity and
        // padding. For example, a 200 px view with 120 px of text starts at x 40.
        float x = (getWidth() - strokePaint.measureText(text)) / 2.0f;
        float y = getBaseline();
        canvas.drawText(text, x, y, strokePaint);
        // The superclass draws after the outline, so the filled text lies on top and only the
        // outer part of the stroke shows.
        super.onDraw(canvas);
    }
}
