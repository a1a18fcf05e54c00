/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the shop's pages, reviews, feedback forms, contacts and social links.
 * Its seed data is under "content" in data.json.
 */
package standin;

final class ContentEndpoints {

	private ContentEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
