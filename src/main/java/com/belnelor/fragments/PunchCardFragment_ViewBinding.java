/*
 * Connects the fragment's six view fields to the views with matching ids in the given layout, and
 * fails with the field name in the message if a view is absent or of another type. unbind nulls
 * those fields and drops the fragment reference, so it can run only once per binding.
 */
package com.belnelor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelor.napa.R;

public class PunchCardFragment_ViewBinding implements Unbinder {
  private PunchCardFragment target;

  @UiThread
  public PunchCardFragment_ViewBinding(PunchCardFragment target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.gvPunch = Utils.findRequiredViewAsType(source, R.id.gv_punch, "field 'gvPunch'", GridView.class);
    target.btnGetPunch = Utils.findRequiredViewAsType(source, R.id.btn_get_punch, "field 'btnGetPunch'", Button.class);
    target.tvLegal = Utils.findRequiredViewAsType(source, R.id.tv_legal, "field 'tvLegal'", TextView.class);
    target.tvPuchCount = Utils.findRequiredViewAsType(source, R.id.tv_punch_count, "field 'tvPuchCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PunchCardFragment target = this.target;
    // A cleared target means unbind already ran, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvDescription = null;
    target.gvPunch = null;
    target.btnGetPunch = null;
    target.tvLegal = null;
    target.tvPuchCount = null;
  }
}
