/*
 * Pairs a redeemed flag with a punch card and one of its redeemable cards, so a grid cell can
 * carry both the parent card and the specific redeemable entry.
 */
package com.belnelor.bo;

public class PunchGridRedeemModel {
	public boolean redeemed;
	public PunchCardGetCards punchCardGetCards;
	public PunchCardGetCards.Redeemable_cards punchCardGetCardsRedeemableCards;
	
	public PunchGridRedeemModel(boolean redeemed, PunchCardGetCards punchCardGetCards, PunchCardGetCards.Redeemable_cards punchCardGetCardsRedeemableCards) {
		this.redeemed = redeemed;
		this.punchCardGetCards = punchCardGetCards;
		this.punchCardGetCardsRedeemableCards = punchCardGetCardsRedeemableCards;
	}
}
