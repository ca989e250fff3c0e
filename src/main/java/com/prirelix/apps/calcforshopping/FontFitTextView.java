package com.prirelix.apps.calcforshopping;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line display that shrinks its text size until the text fits its width. It never grows
 * the size back: the caller sets the size it wants before it changes the text.
 */
public class FontFitTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;

    public FontFitTextView(Context context) {
        super(context);
    }

    public FontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void fitText(CharSequence text, int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || text == null) {
            return;
        }
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && paint.measureText(text.toString()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(text, getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(getText(), w);
        }
    }
}
