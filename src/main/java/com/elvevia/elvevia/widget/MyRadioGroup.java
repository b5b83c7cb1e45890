/*
 * Extends LinearLayout rather than RadioGroup. When inflation finishes, it registers itself as the
 * checked-change listener of each RadioButton at any depth. When a button becomes checked, it
 * walks the same tree to uncheck every other RadioButton, then reports the id of the checked
 * button. Only buttons present when onFinishInflate runs are watched, so the buttons belong in the
 * layout file.
 */
package com.elvevia.elvevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A RadioGroup whose RadioButtons may sit inside nested layouts (rows of buttons). Checking one
 * button unchecks the others and reports the checked button's id.
 */
public class MyRadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * True while uncheckOthers runs, so the callbacks raised by its setChecked(false) calls return
     * at once instead of re-entering the walk.
     */
    private boolean protectFromCheckedChange = false;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation, when every child from the XML exists.
        watch(this);
    }

    private void watch(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(this);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                watch(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // An uncheck arrives with isChecked false and is ignored, so only a newly checked button
        // drives the group.
        if (protectFromCheckedChange || !isChecked) {
            return;
        }
        protectFromCheckedChange = true;
        uncheckOthers(this, button);
        protectFromCheckedChange = false;
        if (onCheckedChangeListener != null) {
            // The listener runs after the other buttons are unchecked, so it sees a single checked
            // button. A button without an id reports View.NO_ID.
            onCheckedChangeListener.onCheckedChanged(this, button.getId());
        }
    }

    private void uncheckOthers(View view, CompoundButton checked) {
        if (view instanceof RadioButton) {
            // Compared by identity: the button just checked is skipped, and every other
            // RadioButton at any depth is unchecked.
            if (view != checked) {
                ((RadioButton) view).setChecked(false);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                uncheckOthers(group.getChildAt(i), checked);
            }
        }
    }
}
