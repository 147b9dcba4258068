/*
 * Shrinks the view's text after each layout pass until a StaticLayout built at the candidate size
 * fits inside the padded content box. It steps down one pixel at a time and stops at the bound
 * given to setMinTextSize. It only ever shrinks: a size that already fits is left alone.
 */
package com.drabetia.english;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that shrinks its text size, one pixel at a time down to the minimum size, until the
 * text fits its width and height.
 */
public class AutoResizeTextView extends AppCompatTextView {
    /**
     * Lower bound in pixels for the shrink loop; it is 0 until setMinTextSize is called.
     */
    private float min_text_size;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinTextSize(float minTextSize) {
        min_text_size = minTextSize;
        // Forces another layout pass so onLayout applies the new bound.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Skips the pass before the view has a size, and when there is no text to fit.
        if (width <= 0 || height <= 0 || getText().length() == 0) return;
        float size = getTextSize();
        while (size > min_text_size && textHeight(size, width) > height) size -= 1;
        // With min 12.5 and size 13 not fitting, the loop ends at 12, and Math.max raises it to
        // 12.5. Setting the size triggers another layout, where the text now fits and nothing
        // changes.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, min_text_size));
    }

    private int textHeight(float size, int width) {
        // Measures with a copy of the view's paint, so trial sizes never touch the paint used for
        // drawing.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        return StaticLayout.Builder.obtain(getText(), 0, getText().length(), paint, width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build().getHeight();
    }
}
