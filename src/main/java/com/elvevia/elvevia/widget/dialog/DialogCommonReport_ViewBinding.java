/*
 * Binds the commit button of a DialogCommonReport to its btnToCommit field by view id, failing if
 * the view is absent or not a Button, and clears the field again. The constructor needs the
 * inflated source view, and unbind may run only once.
 */
package com.elvevia.elvevia.widget.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvevia.elvevia.R;

public class DialogCommonReport_ViewBinding<T extends DialogCommonReport> implements Unbinder {
  protected T target;

  @UiThread
  public DialogCommonReport_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_to_commit, "field 'btnToCommit'");
    target.btnToCommit = Utils.castView(view, R.id.btn_to_commit, "field 'btnToCommit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnToCommit = null;

    this.target = null;
  }
}
