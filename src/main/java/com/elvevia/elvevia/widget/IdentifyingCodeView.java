/*
 * Lays out six equal-width bordered TextViews in a horizontal row, then places a transparent,
 * number-only EditText without a cursor and of the same height on top, so taps and the keyboard go
 * to it. After every change, a TextWatcher copies each character of the EditText into its box and
 * compares the new length with lastLength to decide which listener callback to fire. The EditText
 * is the only place the digits are stored, and getTextContent reads them from it.
 */
package com.elvevia.elvevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Six boxes for a six-digit code. The digits are typed into an invisible EditText laid over the
 * boxes, and each box shows one digit. inputComplete() is called when the sixth digit is typed,
 * deleteContent() when a digit is removed.
 */
public class IdentifyingCodeView extends RelativeLayout {
    private static final int COUNT = 6;
    private final EditText editText;
    private final TextView[] textViews = new TextView[COUNT];
    private InputCompleteListener inputCompleteListener;
    /**
     * Length after the previous change; it is needed because afterTextChanged receives only the
     * new text. It starts at 0, matching the empty EditText.
     */
    private int lastLength = 0;

    public interface InputCompleteListener {
        void inputComplete();

        void deleteContent();
    }

    public IdentifyingCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 44 dp in pixels; the boxes and the EditText share this height, so the EditText covers
        // the row exactly. Example: density 3 gives 132 px.
        int height = (int) (44 * density);
        LinearLayout boxes = new LinearLayout(context);
        for (int i = 0; i < COUNT; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            textView.setTextColor(0xFF333333);
            GradientDrawable box = new GradientDrawable();
            // The border is about 1 dp; the cast truncates, so density 1.5 gives a 1 px line.
            box.setStroke((int) density, 0xFFCCCCCC);
            textView.setBackground(box);
            // Width 0 with weight 1 splits the row evenly among the six boxes, whatever the view's
            // width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            boxes.addView(textView, lp);
            textViews[i] = textView;
        }
        // The row is added first, so the EditText added afterwards is drawn above it and receives
        // the touches.
        addView(boxes, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText = new EditText(context);
        editText.setBackground(null);
        // With transparent text and no background the real input stays hidden, and only the boxes
        // show the digits.
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The LengthFilter caps input at six characters, so pasting more digits keeps only as many
        // as still fit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                for (int i = 0; i < COUNT; i++) {
                    // Boxes beyond the text length are set to empty, which clears the trailing
                    // boxes after a deletion.
                    textViews[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
                }
                if (inputCompleteListener != null) {
                    // Requiring lastLength below six stops inputComplete from firing again for a
                    // change that leaves six digits. A drop from 6 to 5 calls deleteContent; a
                    // change that keeps the length, such as replacing one selected digit with
                    // another, calls neither.
                    if (text.length() == COUNT && lastLength < COUNT) {
                        inputCompleteListener.inputComplete();
                    } else if (text.length() < lastLength) {
                        inputCompleteListener.deleteContent();
                    }
                }
                // Updated even when there is no listener, so a listener set later compares against
                // the real current length.
                lastLength = text.length();
            }
        });
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * The digits typed so far.
     */
    public String getTextContent() {
        return editText.getText().toString();
    }
}
