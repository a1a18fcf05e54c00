/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): points, punch cards, gift cards, rebates and premium offers.
 * Its seed data is under "rewards" in data.json.
 */
package standin;

final class RewardEndpoints {

	private RewardEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
