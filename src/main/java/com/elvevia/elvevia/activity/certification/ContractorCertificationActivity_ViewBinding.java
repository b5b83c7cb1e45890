/*
 * Binds ContractorCertificationActivity's view fields to the views of a layout and routes the
 * certification button's clicks to setBtnToCertification. The constructor looks up each view by id
 * in source, casts it to the field's type and stores it on target. unbind reverses this by nulling
 * every field, detaching the click listener and dropping target, so it may run only once.
 */
package com.elvevia.elvevia.activity.certification;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvevia.elvevia.R;
import com.elvevia.elvevia.widget.scroll.ObservableScrollView;

public class ContractorCertificationActivity_ViewBinding<T extends ContractorCertificationActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener installed on it.
   */
  private View viewBtnToCertification;

  @UiThread
  public ContractorCertificationActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when source lacks the id and uses the description string to name the
    // field; castView likewise reports a view of the wrong type.
    view = Utils.findRequiredView(source, R.id.action_left, "field 'actionLeft'");
    target.actionLeft = Utils.castView(view, R.id.action_left, "field 'actionLeft'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.action_name, "field 'actionName'");
    target.actionName = Utils.castView(view, R.id.action_name, "field 'actionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_right, "field 'actionRight'");
    target.actionRight = Utils.castView(view, R.id.action_right, "field 'actionRight'", TextView.class);
    view = Utils.findRequiredView(source, R.id.action_bar1, "field 'actionBar1'");
    target.actionBar1 = Utils.castView(view, R.id.action_bar1, "field 'actionBar1'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.radio_btn_certification, "field 'radioBtnCertification'");
    target.radioBtnCertification = Utils.castView(view, R.id.radio_btn_certification, "field 'radioBtnCertification'", CheckBox.class);
    // Its description names both the field and the handler method, since this one view serves
    // both.
    view = Utils.findRequiredView(source, R.id.btn_to_certification, "field 'btnToCertification' and method 'setBtnToCertification'");
    target.btnToCertification = Utils.castView(view, R.id.btn_to_certification, "field 'btnToCertification'", Button.class);
    viewBtnToCertification = view;
    // The anonymous listener holds target, so the activity stays reachable until unbind detaches
    // it; DebouncingOnClickListener drops repeat taps that arrive before it re-enables itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnToCertification();
      }
    });
    view = Utils.findRequiredView(source, R.id.nestScroll, "field 'nestScroll'");
    target.nestScroll = Utils.castView(view, R.id.nestScroll, "field 'nestScroll'", ObservableScrollView.class);
    view = Utils.findRequiredView(source, R.id.linear_float_button, "field 'linearFloatButton'");
    target.linearFloatButton = Utils.castView(view, R.id.linear_float_button, "field 'linearFloatButton'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.linear_child, "field 'linearChild'");
    target.linearChild = Utils.castView(view, R.id.linear_child, "field 'linearChild'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.actionLeft = null;
    target.actionName = null;
    target.actionRight = null;
    target.actionBar1 = null;
    target.radioBtnCertification = null;
    target.btnToCertification = null;
    target.nestScroll = null;
    target.linearFloatButton = null;
    target.linearChild = null;

    // Detaching the listener releases its reference to target.
    viewBtnToCertification.setOnClickListener(null);
    viewBtnToCertification = null;

    this.target = null;
  }
}
