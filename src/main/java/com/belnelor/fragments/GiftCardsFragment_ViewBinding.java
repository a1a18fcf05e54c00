/*
 * Connects GiftCardsFragment's annotated view fields to the views in an inflated layout and later
 * releases them. The constructor looks up each of the ten views by its id in the source view and
 * stores it on the target. unbind drops the target and nulls the same fields, so the fragment no
 * longer holds the views. The target reference also records whether unbind has already run.
 */
package com.belnelor.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belnelor.napa.R;

public class GiftCardsFragment_ViewBinding implements Unbinder {
  private GiftCardsFragment target;

  @UiThread
  public GiftCardsFragment_ViewBinding(GiftCardsFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing view, or one of another type, fails here with the quoted
    // field name in the message instead of leaving a null field.
    target.tvGiveawayPeriod = Utils.findRequiredViewAsType(source, R.id.tv_giveaway_period, "field 'tvGiveawayPeriod'", TextView.class);
    target.tvRedeemPointsTitle = Utils.findRequiredViewAsType(source, R.id.tv_redeem_points_title, "field 'tvRedeemPointsTitle'", TextView.class);
    target.tvRedeemPointsCount = Utils.findRequiredViewAsType(source, R.id.tv_redeem_points_count, "field 'tvRedeemPointsCount'", TextView.class);
    target.tvTotalEntriesCount = Utils.findRequiredViewAsType(source, R.id.tv_total_entries_count, "field 'tvTotalEntriesCount'", TextView.class);
    target.btnViewWinners = Utils.findRequiredViewAsType(source, R.id.btn_view_winners, "field 'btnViewWinners'", Button.class);
    target.btnGetEntries = Utils.findRequiredViewAsType(source, R.id.btn_get_entries, "field 'btnGetEntries'", Button.class);
    target.lvPastCards = Utils.findRequiredViewAsType(source, R.id.lv_past_cards, "field 'lvPastCards'", ListView.class);
    target.ivCard = Utils.findRequiredViewAsType(source, R.id.iv_card, "field 'ivCard'", ImageView.class);
    target.tvCardTitle = Utils.findRequiredViewAsType(source, R.id.tv_card_title, "field 'tvCardTitle'", TextView.class);
    target.tvCardDetail = Utils.findRequiredViewAsType(source, R.id.tv_card_detail, "field 'tvCardDetail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GiftCardsFragment target = this.target;
    // Clearing target before nulling the fields makes a second unbind call fail here rather than
    // run again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvGiveawayPeriod = null;
    target.tvRedeemPointsTitle = null;
    target.tvRedeemPointsCount = null;
    target.tvTotalEntriesCount = null;
    target.btnViewWinners = null;
    target.btnGetEntries = null;
    target.lvPastCards = null;
    target.ivCard = null;
    target.tvCardTitle = null;
    target.tvCardDetail = null;
  }
}
