/*
 * Part of the stand-in for the app's web service (see WebServiceStandIn): the shop staff's tools: pictures, customer contacts and customer requests.
 * Its seed data is under "shop_tools" in data.json.
 */
package standin;

final class ShopToolEndpoints {

	private ShopToolEndpoints() {
	}

	static void register(WebServiceStandIn s) {
	}
}
