/*
 * Binds GiftCardsRedeemFragment's points label and options list to views found by id in the given
 * layout, failing at once if either is missing or of another type; unbind nulls both again.
 */
package com.belnelor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelor.napa.R;

public class GiftCardsRedeemFragment_ViewBinding implements Unbinder {
  private GiftCardsRedeemFragment target;

  @UiThread
  public GiftCardsRedeemFragment_ViewBinding(GiftCardsRedeemFragment target, View source) {
    this.target = target;

    target.tvTotalPoints = Utils.findRequiredViewAsType(source, R.id.tv_total_points, "field 'tvTotalPoints'", TextView.class);
    target.lvRedeemOptions = Utils.findRequiredViewAsType(source, R.id.lv_redeem_options, "field 'lvRedeemOptions'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftCardsRedeemFragment target = this.target;
    // The target is cleared first, so a second unbind fails here instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTotalPoints = null;
    target.lvRedeemOptions = null;
  }
}
