/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): accident reports and the places search.
 * Its seed data is under "safety" in data.json.
 */
package standin;

final class SafetyEndpoints {

	private SafetyEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
