/*
 * Connects the seven view fields of a RebatesRedeemFragment to views in a given layout, and clears
 * them again. The constructor looks up each view by id and type. unbind nulls every field and
 * works only once, because it clears the stored target first.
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

public class RebatesRedeemFragment_ViewBinding implements Unbinder {
  private RebatesRedeemFragment target;

  @UiThread
  public RebatesRedeemFragment_ViewBinding(RebatesRedeemFragment target, View source) {
    this.target = target;

    // Each lookup is required. The quoted field name appears in the error raised when the id is
    // missing or the view has a different type.
    target.tvOfferName = Utils.findRequiredViewAsType(source, R.id.tv_offer_name, "field 'tvOfferName'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvCityStateZip = Utils.findRequiredViewAsType(source, R.id.tv_city_state_zip, "field 'tvCityStateZip'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.btnEditInfo = Utils.findRequiredViewAsType(source, R.id.btn_edit_info, "field 'btnEditInfo'", Button.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RebatesRedeemFragment target = this.target;
    // A second unbind finds target already null and throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvOfferName = null;
    target.tvName = null;
    target.tvAddress = null;
    target.tvCityStateZip = null;
    target.tvEmail = null;
    target.btnEditInfo = null;
    target.btnSubmit = null;
  }
}
