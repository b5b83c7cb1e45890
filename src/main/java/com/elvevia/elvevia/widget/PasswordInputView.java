/*
 * Extends AppCompatEditText but draws everything itself: onDraw does not call super, so neither
 * the typed text nor a cursor appears. Only an outer border, five dividers and one dot per
 * character are drawn. The constructor limits input to six numeric password characters, and
 * onTextChanged calls the finish listener whenever the length reaches six.
 */
package com.elvevia.elvevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Six-digit password field drawn as six boxes with a dot for each typed digit. The
 * OnFinishListener set with setOnFinishListener is called when the sixth digit is typed.
 */
public class PasswordInputView extends AppCompatEditText {
    private static final int LENGTH = 6;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnFinishListener onFinishListener;

    public interface OnFinishListener {
        void setOnPasswordFinished();
    }

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFFCCCCCC);
        // A stroke one density unit wide is about 1 dp on any screen.
        borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        dotPaint.setColor(0xFF333333);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The length is tested, not a change in it, so any later edit that leaves six characters
        // calls the listener again.
        if (onFinishListener != null && text.length() == LENGTH) {
            onFinishListener.setOnPasswordFinished();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float cell = width / LENGTH;
        // Insetting the rectangle by half the stroke keeps the whole border inside the view; drawn
        // from 0,0, the outer half of the line would be clipped.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, width - half, height - half, borderPaint);
        for (int i = 1; i < LENGTH; i++) {
            // There are five dividers, at cell widths 1 to 5. Example: width 600 gives cells 100
            // wide and lines at 100, 200, 300, 400 and 500.
            canvas.drawLine(cell * i, 0, cell * i, height, borderPaint);
        }
        // An eighth of the smaller side keeps each dot inside its cell; cells 100 wide and 80 high
        // give a radius of 10.
        float radius = Math.min(cell, height) / 8;
        for (int i = 0; i < getText().length(); i++) {
            // Dot i is centred in cell i; with cells 100 wide, the third dot sits at x = 250.
            canvas.drawCircle(cell * i + cell / 2, height / 2, radius, dotPaint);
        }
    }
}
