/*
 * The constructor resolves each view id in source, casts the view and assigns it to the matching
 * field on target. It keeps the two clickable views so their listeners can be removed later.
 * unbind clears all six fields and both listeners, then nulls target, so a second call throws
 * IllegalStateException.
 */
package com.elvevia.elvevia.activity.webview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvevia.elvevia.R;

/**
 * ButterKnife binding for ElveviaClassActivity. It fills the bound fields and routes the left and
 * right title actions to setActionLeft and setActionRight.
 */
public class ElveviaClassActivity_ViewBinding<T extends ElveviaClassActivity> implements Unbinder {
  protected T target;

  /**
   * Title-bar left view, kept so unbind can detach its click listener.
   */
  private View viewActionLeft;

  private View viewActionRight;

  @UiThread
  public ElveviaClassActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if source lacks the id; the description string becomes the text of that error.
    view = Utils.findRequiredView(source, R.id.action_left, "field 'actionLeft' and method 'setActionLeft'");
    target.actionLeft = Utils.castView(view, R.id.action_left, "field 'actionLeft'", ImageView.class);
    viewActionLeft = view;
    // Debounced click listener; it captures target, which keeps the activity reachable until
    // unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setActionLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_name, "field 'actionName'");
    target.actionName = Utils.castView(view, R.id.action_name, "field 'actionName'", TextView.class);
    // Same pattern as the left action, routing taps to setActionRight.
    view = Utils.findRequiredView(source, R.id.action_right, "field 'actionRight' and method 'setActionRight'");
    target.actionRight = Utils.castView(view, R.id.action_right, "field 'actionRight'", TextView.class);
    viewActionRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setActionRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_bar1, "field 'actionBar1'");
    target.actionBar1 = Utils.castView(view, R.id.action_bar1, "field 'actionBar1'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.pb_activity_show, "field 'pbActivityShow'");
    target.pbActivityShow = Utils.castView(view, R.id.pb_activity_show, "field 'pbActivityShow'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.wv_activity_show, "field 'wvActivityShow'");
    target.wvActivityShow = Utils.castView(view, R.id.wv_activity_show, "field 'wvActivityShow'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guard against a repeated unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.actionLeft = null;
    target.actionName = null;
    target.actionRight = null;
    target.actionBar1 = null;
    target.pbActivityShow = null;
    target.wvActivityShow = null;

    // Listeners are removed before the references are dropped, because nulling the field alone
    // would leave the view still calling into target.
    viewActionLeft.setOnClickListener(null);
    viewActionLeft = null;
    viewActionRight.setOnClickListener(null);
    viewActionRight = null;

    this.target = null;
  }
}
