/*
 * Shows a centered dialog built from a layout and lets callers attach a click handler to its
 * commit button. The constructor inflates the layout and binds the button straight away, so the
 * chained setter can be called any time after construction.
 */
package com.elvevia.elvevia.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvevia.elvevia.R;

public class DialogCommonReport extends android.app.Dialog{
    @BindView(R.id.btn_to_commit)
    Button btnToCommit;

    private Context context;
    private LayoutInflater inflater;
    private View view;
    private Display display;

    public DialogCommonReport(@NonNull Context context) {
        // The same style is used both as the dialog theme here and as the window animation in
        // initView.
        super(context,R.style.ActionSheetDialogStyle);
        this.context=context;
        inflater=LayoutInflater.from(context);
        WindowManager windowManager=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display=windowManager.getDefaultDisplay();
        initView();
    }

    private void initView()
    {
        // With a null parent, the layout_ attributes on the XML root are not applied.
        view=inflater.inflate(R.layout.dialog_tip_certifit,null);
        this.setContentView(view);
        // This binding fills btnToCommit, which setOnclickReport needs.
        ButterKnife.bind(this,view);
        Window window=this.getWindow();
        window.setWindowAnimations(R.style.ActionSheetDialogStyle);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.gravity=Gravity.CENTER;
        lp.alpha=1f;
        window.setAttributes(lp);
        // Only outside touches are blocked, and the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
    }
    /**
     * Returns this so that calls can be chained. The listener is only called when the button is
     * clicked.
     */
    public DialogCommonReport setOnclickReport(final View.OnClickListener listener)
    {
        btnToCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }
}
