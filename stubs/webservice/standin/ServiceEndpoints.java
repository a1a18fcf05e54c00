/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): appointment requests, questions to the shop, and the service assistant's pages.
 * Its seed data is under "service" in data.json.
 */
package standin;

final class ServiceEndpoints {

	private ServiceEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
