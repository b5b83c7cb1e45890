/*
 * In onCreate, inflates select_dialog_view, pins the window to the bottom at full width with the
 * anim_style animation, and fills its list from names through an ArrayAdapter with
 * select_dialog_item rows. The dialog is itself the list's item-click listener: it passes the
 * click to SelectDialogListener, then dismisses. The cancel view and touches outside the sheet
 * only dismiss. The adapter is built from names when onCreate runs on the first show, so the list
 * should be filled by then.
 */
package com.elvevia.elvevia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elvevia.elvevia.R;

import java.util.List;

/**
 * Bottom sheet listing names; a tap passes the row to the listener and closes the sheet.
 */
public class SelectDialog extends Dialog implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final SelectDialogListener listener;
    private final List<String> names;

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.activity = activity;
        this.listener = listener;
        this.names = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent, so the root's own layout params are dropped; the
        // setContentView call below supplies full width and content height instead.
        View view = getLayoutInflater().inflate(R.layout.select_dialog_view, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        window.setWindowAnimations(R.style.anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        // BOTTOM gravity together with full width and content height makes the window a sheet
        // along the lower edge.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        ListView list = view.findViewById(R.id.select_dialog_list);
        // ArrayAdapter with only a row resource binds each name into that row, so
        // select_dialog_item has to be a TextView.
        list.setAdapter(new ArrayAdapter<>(activity, R.layout.select_dialog_item, names));
        list.setOnItemClickListener(this);
        view.findViewById(R.id.select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs before dismiss, so parent and view are still on screen; position
        // indexes names.
        listener.onItemClick(parent, view, position, id);
        dismiss();
    }
}
