/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): choosing the user's shop (search by code, phone, zip, city or location), the map directions, the user's profile and notification settings.
 * Its seed data is under "centers" in data.json.
 */
package standin;

final class CenterEndpoints {

	private CenterEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
