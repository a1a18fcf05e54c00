/*
 * Connects the title, points and description text views and the redeem button of a
 * RedeemPointsDetailFragment to a layout, failing on a missing or wrongly typed view. unbind nulls
 * them again.
 */
package com.belnelor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelor.napa.R;

public class RedeemPointsDetailFragment_ViewBinding implements Unbinder {
  private RedeemPointsDetailFragment target;

  @UiThread
  public RedeemPointsDetailFragment_ViewBinding(RedeemPointsDetailFragment target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tv_points, "field 'tvPoints'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_description, "field 'tvDescription'", TextView.class);
    target.btnRedeemNow = Utils.findRequiredViewAsType(source, R.id.btn_redeem_now, "field 'btnRedeemNow'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RedeemPointsDetailFragment target = this.target;
    // The target is cleared before the fields, so only the first unbind succeeds and any later
    // call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvPoints = null;
    target.tvDescription = null;
    target.btnRedeemNow = null;
  }
}
